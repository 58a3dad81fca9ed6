/*
 * Decodes contact-list groups from the same kind of response Contact handles, reading the array
 * under the "contacts" key via ContactUtil.getContacts. A JSON null there gives an empty list.
 * Otherwise each array element is mapped onto a Group bean whose property names must match the
 * JSON keys, and elements that fail the cast or the mapping are silently skipped.
 */
package com.pt.nt.probe.fetion.data;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Group {
	private Integer idContactList;
	private String contactListName;
	private Integer onlineContactTotal;
	private Integer contactTotal;
	public Integer getIdContactList() {
		return idContactList;
	}
	public void setIdContactList(Integer idContactList) {
		this.idContactList = idContactList;
	}
	public String getContactListName() {
		return contactListName;
	}
	public void setContactListName(String contactListName) {
		this.contactListName = contactListName;
	}
	public Integer getOnlineContactTotal() {
		return onlineContactTotal;
	}
	public void setOnlineContactTotal(Integer onlineContactTotal) {
		this.onlineContactTotal = onlineContactTotal;
	}
	public Integer getContactTotal() {
		return contactTotal;
	}
	public void setContactTotal(Integer contactTotal) {
		this.contactTotal = contactTotal;
	}
	public static List<Group> decode(String response){
		String contacts = ContactUtil.getContacts(response);
		if(contacts == null)
			return new ArrayList<Group>();
		return decodeContacts(contacts);
	}
	
	private static List<Group> decodeContacts(String contactsJson){
		JSONArray array = JSONArray.fromObject(contactsJson);
		List<Group> groups = new ArrayList<Group>();
		Object[] objs = array.toArray();
		for(int i=0;i<objs.length;i++){
			// The empty catch drops only the failing element; the rest still go into the list.
			try {
				JSONObject json = (JSONObject) objs[i];
				Group group = (Group) JSONObject.toBean(json, Group.class);
				groups.add(group);
			}catch(Exception e){
			}
		}
		return groups;
	}

}
