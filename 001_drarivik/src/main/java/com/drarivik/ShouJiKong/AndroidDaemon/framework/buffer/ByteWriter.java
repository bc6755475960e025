/*
 * Appends big-endian ints and raw bytes into an array, starting at index 0 and growing it in
 * 512-byte steps when space runs out; getBuffer and getPosition together give the written bytes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer;

public final class ByteWriter {
	private byte[] buffer = null;
	private int position = 0;
	private BufferPool pool = null;

	public ByteWriter(BufferPool pool) {
		this.pool = pool;
		// Writes go into the pool's own array until the first expansion, after which the writer
		// holds a new copy the pool does not see.
		this.buffer = pool.getBuffer();
		this.position = 0;
	}

	public final void writeInt(int value) {
		// E.g. a 4096-byte buffer at position 4094 expands once to 4608 before the int is written.
		while (this.buffer.length - this.position < 4)
			this.buffer = BufferPool.expandBuffer(this.buffer);
		if (this.buffer.length - this.position >= 4) {
			this.buffer[(this.position++)] = ((byte) (value >> 24 & 0xFF));
			this.buffer[(this.position++)] = ((byte) (value >> 16 & 0xFF));
			this.buffer[(this.position++)] = ((byte) (value >> 8 & 0xFF));
			this.buffer[(this.position++)] = ((byte) (value & 0xFF));
		}
	}

	public final void writeBytes(byte[] bytes) {
		while (this.buffer.length - this.position < bytes.length)
			this.buffer = BufferPool.expandBuffer(this.buffer);
		if (this.buffer.length - this.position >= bytes.length) {
			System.arraycopy(bytes, 0, this.buffer, this.position,
					bytes.length);
			this.position += bytes.length;
		}
	}

	/**
	 * The array is usually longer than the data, so callers need getPosition to know where it
	 * ends.
	 */
	public final byte[] getBuffer() {
		return this.buffer;
	}

	public final int getPosition() {
		return this.position;
	}

}
