/*
 * Stores a single service id string as a length prefix followed by its bytes. Both reads and
 * writes are staged in the buffer from BufferPool.getInstance(), then parsed with ByteReader or
 * copied out from ByteWriter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer.BufferPool;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer.ByteReader;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer.ByteWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PushServiceIdModel extends IDBModel {
	private String serviceId = "";
	
	public PushServiceIdModel(){		
		modelType = ModelType.Model_PushServiceID;
	}

	@Override
	public final void reset() {
		serviceId = "";
	}
	
	@Override
	public final void readFrom(DataInputStream input) throws IOException {
		
		BufferPool buffer = BufferPool.getInstance();
		// When readAvailable reports -1, nothing is parsed and serviceId keeps its current value.
		if (buffer.readAvailable(input)==-1){
			return;
		}

		ByteReader reader = new ByteReader(buffer);
		int len = reader.readInt();
		serviceId = reader.readString(len);
	}

	@Override
	public final  void writeTo(DataOutputStream output) throws IOException  {
		BufferPool buffer = BufferPool.getInstance();
		ByteWriter writer = new ByteWriter(buffer);
		
		byte[] arr;
		// The prefix is the UTF-8 byte count rather than the character count.
		arr = serviceId.getBytes("UTF-8");
		writer.writeInt(arr.length);
		writer.writeBytes(arr);
		
		// Only the first getPosition bytes of the pooled buffer belong to this write, so only
		// those are copied to the stream.
		output.write(writer.getBuffer(), 0, writer.getPosition());

	}
	
	public final void setServiceId(String serviceId){
		this.serviceId = serviceId;
	}
	
	public final String getServiceId(){
		return this.serviceId;
	}


}
