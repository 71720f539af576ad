/*
 * Reads and writes binary primitives through a FileChannel using one 10,000,000-byte heap
 * ByteBuffer, in ByteBuffer's default big-endian order. The put methods fill the buffer and flush
 * it to the channel with flipwrite when it lacks room for the next value. The get and skip methods
 * refill it with clearread, and they add the bytes they consume to offset. Strings are stored as
 * an int length followed by one int per byte.
 */
package tno.geoenergy.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ByteBufferHelper {
	private ByteBuffer buffer;
	private FileChannel channel;

	private long offset = 0;

	static int LENGTHBUF = 10000000;
	/**
	 * Shared by every instance as scratch space for skipped bytes, which are copied in and then
	 * ignored.
	 */
	static byte[] skipbuf = new byte[LENGTHBUF];

	public ByteBufferHelper(FileChannel srcchan) {
		this.channel = srcchan;
		buffer = ByteBuffer.allocate(LENGTHBUF);

	}

	public static void main(String[] args) {

	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void flipwrite() throws IOException {
		buffer.flip();
		channel.write(buffer);
		buffer.clear();
	}
	
	public void clearread() throws IOException {
		// Compacting moves any unread tail bytes to the front, so a value split across two reads
		// stays whole.
		if (buffer.position() > 0 || buffer.limit() < buffer.capacity())
			buffer.compact();
		// One channel read may fill only part of the buffer; flip then exposes just the bytes that
		// were read.
		channel.read(buffer);
		buffer.flip();
	}
	
	public void putLong(long l)throws IOException {
		if (buffer.remaining() < 8)
			flipwrite();
		buffer.putLong(l);
	}
	public void putInt(int l)throws IOException {
		if (buffer.remaining() < 4)
			flipwrite();
		buffer.putInt(l);
	}
	
	public void putFloat(float l) throws IOException{
		if (buffer.remaining() < 4)
			flipwrite();
		buffer.putFloat(l);
	}
	
	public void putDouble(double l)throws IOException {
		if (buffer.remaining() < 8)
			flipwrite();
		buffer.putDouble(l);
	}
	public void putString(String l) throws IOException {
		byte[] b= l.getBytes();
		putInt(b.length);
		// Each byte is widened to a 4-byte int, so "abc" takes 4 + 3*4 = 16 bytes.
		for(int k=0;k<b.length;k++)
			 putInt((int)b[k]);
	}
	public int getInt() throws IOException{
	  	if (buffer.remaining() < 4)
			clearread();
	    offset += 4;

		return buffer.getInt();
	  }
	public long getLong() throws IOException{
	  	if (buffer.remaining() < 8)
			clearread();
	    offset += 8;
	    
		return buffer.getLong();
	  }
	public float getFloat() throws IOException {
	  	if (buffer.remaining() < 4)
			clearread();
	    offset += 4;

		return buffer.getFloat();
	  }
	public double getDouble() throws IOException{
	  	if (buffer.remaining() < 8)
			clearread();
	    offset += 8;

		return buffer.getDouble();
	  }
	
	public void skipFloat(int n) throws IOException{
		int skipped = 0;
		int skippedall = n*4;
		while(skippedall > 0) {
			if (buffer.remaining() < 1)
				clearread();
			// The bytes are drained in chunks no larger than what the buffer holds; for example,
			// n=3 skips 12 bytes.
			skipped = Math.min(buffer.remaining(), skippedall);
			buffer.get(skipbuf,0,skipped);
			skippedall -= skipped;

		}
	    offset += (n*4);
	}
	
	public void skipInt(int n) throws IOException{
		int skipped = 0;
		int skippedall = n*4;
		while(skippedall > 0) {
			if (buffer.remaining() < 1)
				clearread();
			skipped = Math.min(buffer.remaining(), skippedall);

			buffer.get(skipbuf,0,skipped);
			skippedall -= skipped;
		}
	    offset += (n*4);

	}
	
	public String getString() throws IOException {
		int nk=getInt();
		byte[] b = new byte[nk];
		for (int k=0;k<nk;k++)
			b[k] = (byte) getInt();//somehow full integers are stored

		// The bytes are decoded with the platform's default charset.
		return new String(b);
	}

	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}

}
