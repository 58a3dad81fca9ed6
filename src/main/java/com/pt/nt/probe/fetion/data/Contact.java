/*
 * Turns a JSON response into a list of Contact beans. decode asks ContactUtil.getContacts for the
 * text under the response's "contacts" key and returns an empty list when that value is JSON null.
 * Otherwise it hands the text to decodeContacts, which parses it as a JSON array and maps each
 * element onto a new Contact through json-lib's bean conversion. Elements that cannot be mapped
 * are dropped, so the list can be shorter than the array but is never null.
 */
package com.pt.nt.probe.fetion.data;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Contact {
	/**
	 * json-lib fills these fields through the setters whose property names match the JSON keys, so
	 * renaming a field or setter changes which key it reads. The numeric fields use boxed Integer,
	 * so they can hold null where an int could not.
	 */
	private Integer idContact;
	private String localName;
	private Integer relationStatus;
	private Integer contactType;
	private Integer isBlocked;
	private String permission;
	private Integer idFetion;
	private String mobileNo;
	private String email;
	private String carrier;
	private Integer carrierStatus;
	private Integer basicServiceStatus;
	private String services;
	private String smsOnlineStatus;
	private String presenceBasic;
	private String presenceDesc;
	private String deviceType;
	private String uri;
	private String nickname;
	private String impresa;
	private Integer impresaLength;
	private String portraitCrc;
	
	public Integer getIdContact() {
		return idContact;
	}

	public void setIdContact(Integer idContact) {
		this.idContact = idContact;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public Integer getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(Integer relationStatus) {
		this.relationStatus = relationStatus;
	}

	public Integer getContactType() {
		return contactType;
	}

	public void setContactType(Integer contactType) {
		this.contactType = contactType;
	}

	public Integer getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(Integer isBlocked) {
		this.isBlocked = isBlocked;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public Integer getIdFetion() {
		return idFetion;
	}

	public void setIdFetion(Integer idFetion) {
		this.idFetion = idFetion;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public Integer getCarrierStatus() {
		return carrierStatus;
	}

	public void setCarrierStatus(Integer carrierStatus) {
		this.carrierStatus = carrierStatus;
	}

	public Integer getBasicServiceStatus() {
		return basicServiceStatus;
	}

	public void setBasicServiceStatus(Integer basicServiceStatus) {
		this.basicServiceStatus = basicServiceStatus;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getSmsOnlineStatus() {
		return smsOnlineStatus;
	}

	public void setSmsOnlineStatus(String smsOnlineStatus) {
		this.smsOnlineStatus = smsOnlineStatus;
	}

	public String getPresenceBasic() {
		return presenceBasic;
	}

	public void setPresenceBasic(String presenceBasic) {
		this.presenceBasic = presenceBasic;
	}

	public String getPresenceDesc() {
		return presenceDesc;
	}

	public void setPresenceDesc(String presenceDesc) {
		this.presenceDesc = presenceDesc;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImpresa() {
		return impresa;
	}

	public void setImpresa(String impresa) {
		this.impresa = impresa;
	}

	public Integer getImpresaLength() {
		return impresaLength;
	}

	public void setImpresaLength(Integer impresaLength) {
		this.impresaLength = impresaLength;
	}

	public String getPortraitCrc() {
		return portraitCrc;
	}

	public void setPortraitCrc(String portraitCrc) {
		this.portraitCrc = portraitCrc;
	}

	/**
	 * Malformed JSON or a missing "contacts" key throws out of getContacts and is not caught here;
	 * only an explicit JSON null gives the empty list.
	 */
	public static List<Contact> decode(String response){
		String contacts = ContactUtil.getContacts(response);
		if(contacts == null)
			return new ArrayList<Contact>();
		return decodeContacts(contacts);
	}
	
	private static List<Contact> decodeContacts(String contactsJson){
		// A parse failure here is not caught, so it propagates out of decode.
		JSONArray array = JSONArray.fromObject(contactsJson);
		List<Contact> contacts = new ArrayList<Contact>();
		Object[] objs = array.toArray();
		for(int i=0;i<objs.length;i++){
			// Each element is handled on its own: a non-object element fails the cast, a mapping
			// error fails toBean, and either way the catch skips just that element. For example,
			// an array of [{...}, "x", {...}] yields two contacts.
			try {
				JSONObject json = (JSONObject) objs[i];
				Contact contact = (Contact) JSONObject.toBean(json, Contact.class);
				contacts.add(contact);
			}catch(Exception e){
			}
		}
		return contacts;
	}
}
