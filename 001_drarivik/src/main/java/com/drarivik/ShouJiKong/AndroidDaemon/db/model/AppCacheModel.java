/*
 * Serializes one cached entry as two length-prefixed texts, a flag byte and a length-prefixed
 * payload, and reads the same layout back. readFrom checks each field against the byte count that
 * input.available() reported at the start. It stops at the first field that doesn't fit and leaves
 * the later fields as they were. A payload flagged compressed is expanded through CompressMgr on
 * read. name is held in memory only and never written.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer.ByteReader;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compression.CompressMgr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppCacheModel extends IDBModel {
	
	private String name = "";
	private String primaryText = "";
	private String secondaryText = "";
	private boolean compressed = false;
	private byte[] payload = null;
	
	public AppCacheModel(){		
		modelType = ModelType.Model_AppCache;
	}

	/**
	 * Leaves name untouched, since it is not part of the stored layout.
	 */
	@Override
	public final void reset() {
		primaryText = "";
		secondaryText = "";
		compressed = false;
		payload = null;
	}
	
	@Override
	public final void readFrom(DataInputStream input) throws IOException {
		
		// index counts bytes consumed so far, and each check asks whether the next field still
		// fits within hasAvailable.
		int hasAvailable = input.available();
		int index = 0;
		
		if (hasAvailable<=0){return;}
		
		//len1
		if (hasAvailable<index + 4) {return;}
		int len= input.readInt();
		index +=4;
		// A negative length ends the read; a zero length keeps the current text.
		if (len<0) {return;}
		
		if (hasAvailable<index + len) {return;}
		if (len>0){
			byte[] buffer = new byte[len];
			input.read(buffer);
			index += len;
			ByteReader reader = new ByteReader(buffer);
			primaryText  = reader.readString(len);
		}
		
		//len2
		if (hasAvailable<index + 4) {return;}
		int len2 = input.readInt();
		index += 4;
		if (len2<0) {return;}
		
		if (hasAvailable<index + len2) {return;}
		if (len2>0){
			byte[] buffer = new byte[len2];
			input.read(buffer);
			index += len2;
			ByteReader reader = new ByteReader(buffer);
			secondaryText  = reader.readString(len2);
		}
		
		//1 byte bool
		if (hasAvailable<index + 1) {return;}
		byte bdata = input.readByte();
		index += 1;
		if (bdata==0){
			compressed  = false;
		}
		else {
			compressed  = true;
		}
		
		//payload
		if (hasAvailable<index + 4) {return;}
		len = input.readInt();
		index += 4;
		// A length of zero or less leaves payload as it was, which is null after reset.
		if (len<=0){return;}
		
		if (hasAvailable<index + len) {return;}
		payload = new byte[len];
		input.read(payload);
		// Decompression happens only here, so after a read getPayload returns expanded bytes.
		if(compressed){
			payload = CompressMgr.UnCompressStream(payload, 0, payload.length);
		}
	}

	@Override
	public final  void writeTo(DataOutputStream output) throws IOException  {
		byte[] arr;
		// Each text goes out as its UTF-8 byte count followed by the bytes; the count is in bytes,
		// not characters.
		arr = primaryText.getBytes("UTF-8");
		output.writeInt(arr.length);
		output.write(arr);
		
		arr = secondaryText.getBytes("UTF-8");
		output.writeInt(arr.length);
		output.write(arr);
		
		if (compressed){
			output.writeByte(1);
		}
		else {
			output.writeByte(0);
		}
		
		// The payload is written exactly as held, with no compression; a null payload is stored as
		// length 0, which readFrom skips.
		if (payload==null){
			output.writeInt(0);
		}
		else {
			output.writeInt(payload.length);
			output.write(payload);
		}
	}

	
	public final void setName(String name){
		if (name!=null){
			this.name  = name;
		}
	}
	
	public final void setCompressed(boolean compressed){
		this.compressed = compressed; 
	}
	
	public final void setPayload(byte[] payload){
		this.payload = payload;
	}
	
	public final String getName(){
		return this.name;
	}
	
	public final void setPrimaryText(String text){
		if (text !=null){
			this.primaryText = text;
		}
	}
	
	public final String getPrimaryText(){
		return this.primaryText;
	}
	
	public final void setSecondaryText(String text){
		if (text !=null){
			this.secondaryText = text;
		}
	}
	
	public final String getSecondaryText(){
		return this.secondaryText;
	}
	
	public final byte[] getPayload(){
		return this.payload;
	}
}
