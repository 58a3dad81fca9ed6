/*
 * Reads hello.audio (a relative path, so it is resolved against the working directory) as Base64
 * text line by line, joins the decoded chunks into one byte array and runs it through PcmuDecoder.
 * The result is cached in a static field and handed out by getAudioRawData, which loads it on
 * first use.
 */
package com.pt.sipphone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.peers.media.PcmuDecoder;

import java.util.Base64;

public class AudioData {
    public static final String audioFile = "hello.audio";

    private static byte[] data;

    /**
     * read content of audiofile, decode to pcm bytes
     */
    public static void init() {
	StringBuffer sb = new StringBuffer();
	List<byte[]> list = new ArrayList<byte[]>();
	BufferedReader br;
	try {
	    br = new BufferedReader(new FileReader(new File(audioFile)));
	} catch (FileNotFoundException e1) {
	    e1.printStackTrace();
	    return;
	}
	String str = null;
	// The MIME decoder accepts line-wrapped Base64, so each text line can be decoded on its own.
	Base64.Decoder decoder = Base64.getMimeDecoder();
	// Running total of decoded bytes, so the joined buffer can be sized exactly before copying.
	int len = 0;
	try {
	    while ((str = br.readLine()) != null) {
		byte[] tmp = decoder.decode(str);
		list.add(tmp);
		len += tmp.length;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // On any read or decode error, data stays null, so the next getAudioRawData call retries
	    // and returns null again if it fails.
	    return;
	} finally {
	    if (br != null) {
		try {
		    br.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	byte[] buf = new byte[len];
	int pos = 0;
	for (int i = 0; i < list.size(); i++) {
	    byte[] tmp = list.get(i);
	    System.arraycopy(tmp, 0, buf, pos, tmp.length);
	    pos += tmp.length;
	}
	PcmuDecoder pcmuDecoder = new PcmuDecoder();
	data = pcmuDecoder.process(buf);
    }

    public static byte[] getAudioRawData() {
	// The check and init are not synchronized, so concurrent first calls may each load the file.
	if (data == null) {
	    init();
	}
	return data;
    }
}
