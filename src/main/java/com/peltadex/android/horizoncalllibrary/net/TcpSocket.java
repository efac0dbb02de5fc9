/*
 * Wraps a java.net.Socket for blocking byte-level TCP reads and writes, each read with its own
 * timeout. Constructors connect at once. Those given a failover address try the primary up to
 * three times, 500 ms apart, then the failover host once. A static flag shared by every instance
 * makes later attempts skip the primary retries once any failover connect has succeeded. Read and
 * write methods keep running byte counts, which the padded-size methods turn into a traffic
 * estimate with per-block overhead.
 */
package com.peltadex.android.horizoncalllibrary.net;

import com.peltadex.android.horizoncalllibrary.DebugFlags;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpSocket
{
    private static final String logTag = TcpSocket.class.getName();
    protected InputStream inputStream;
    /**
     * Static, so it is shared by every instance. It is set once any failover connect succeeds, and
     * nothing in this class sets it back to false, so every later failover-capable constructor
     * goes to the failover host after its first primary failure.
     */
    private static Boolean usingFailover = false;
    /**
     * Endpoint of the latest connect attempt; after a failover it holds the failover host, not the
     * primary.
     */
    public InetSocketAddress address = null;

    /**
     * Milliseconds, used by readDefaultByte and read at each call, so changing it affects later
     * reads on every instance.
     */
    public static int readTimeout = 30000;
    /**
     * Milliseconds for each connect in the constructors without a timeout argument, and for
     * failover(), even when the caller passed millisecondTimeout.
     */
    public static int connectTimeout = 5000;
    /**
     * Built with the private constructor, so it has no socket: isConnected returns false and
     * available returns 0.
     */
    public static final TcpSocket instance = new TcpSocket();
    
    /**
     * Running totals over the life of this object; nothing in the class resets them, so the padded
     * sizes cover the whole connection.
     */
    protected int bytesRead = 0;
    protected int bytesWritten = 0;
    protected OutputStream outputStream;
    protected Socket socket;
    public int port;

    private TcpSocket()
    {
    }

    public TcpSocket(byte[] ipAddress,int aport) throws IOException
    {
    		InetAddress serverAddr=null;
    		
            try
            {
                serverAddr = InetAddress.getByAddress(ipAddress);	
            }
            catch (UnknownHostException u)
            {
                if (DebugFlags.enabled) System.out.println(logTag + ": Unknown Host");
                if (DebugFlags.enabled) u.printStackTrace();
                // getByAddress throws here only when the array is not a valid address length. The
                // constructor then returns with socket and address still null, so isConnected
                // returns false and no exception reaches the caller.
                return;
            }

            this.socket = new Socket();
     		     		
       		this.port = aport;
       		this.address = new InetSocketAddress(serverAddr,port);
    		try
            {
                this.socket.connect(address, connectTimeout);
                
            }
            catch (IOException e)
            {
                if (DebugFlags.enabled) System.out.println(logTag + ": Error connecting to " + this.address + ":" + this.port);
                if (DebugFlags.enabled) e.printStackTrace();
                // Connect failures, unlike the address failure above, are passed on to the caller.
                throw e;
            }
    }

    public TcpSocket(String ipAddress,int port)
    {
       
    		this.port = port; 
    	try
        {
            this.socket = new Socket();
            this.address = new InetSocketAddress(ipAddress,port);
            this.socket.connect(address, connectTimeout);
            
            if(DebugFlags.enabled) System.out.println(logTag + ": (A) New Socket Created to ipAddress " + ipAddress + " on port " + port);
            
        }
        catch (IOException ex)
        {
            // this constructor declares no exceptions, so the IOException is rethrown unchecked
            throw sneakyThrow(ex);
        }
    }

    public TcpSocket(String ipAddress, int port, int millisecondTimeout) throws IOException
    {
        this.port = port;
        try
        {
            this.socket = new Socket();
            this.address = new InetSocketAddress(ipAddress,port);
            this.socket.connect(address, millisecondTimeout);            
        }
        catch (IOException ex)
        {
            if (DebugFlags.enabled) System.out.println(logTag+": Error connecting to " + this.address + ":" + this.port);
            if (DebugFlags.enabled) ex.printStackTrace();
        	throw ex;
        }
    }

    /**
     * Waits 500 ms, then makes a single connect to the failover host with connectTimeout. If that
     * fails, the exception thrown is ex, the primary's first failure, so the caller receives the
     * primary's error rather than the failover's.
     */
    private void failover(String failoverIpAddress, int port, IOException ex) throws IOException
    {
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException ie)
        {
            // Restores the interrupt flag and carries on to the connect instead of giving up; the
            // other sleeps in this class do the same.
            Thread.currentThread().interrupt();
        }
        try
        {
            this.socket = new Socket();
            this.address = new InetSocketAddress(failoverIpAddress,port);
            this.socket.connect(address, connectTimeout);
            
            usingFailover = true;
            
            if (DebugFlags.enabled) System.out.println(logTag + ": New Socket Created to **failoverIpAddress** " + failoverIpAddress + " on port " + port);
        }
        catch (IOException ioEx)
        {
            throw ex;
        }
    }

    /**
     * With the flag unset, tries ipAddress three times, with 500 ms pauses, then fails over. Worst
     * case with the default connectTimeout of 5000: three primary connects of 5000 ms, two 500 ms
     * pauses, then failover's 500 ms pause and 5000 ms connect, about 21000 ms in total.
     */
    public TcpSocket(String ipAddress, String failoverIpAddress, int port) throws IOException
    {
        this.port = port; 
        try
        {
            this.socket = new Socket();
            this.address = new InetSocketAddress(ipAddress,port);
            this.socket.connect(address, connectTimeout);
            if(DebugFlags.enabled) System.out.println(logTag + ": (B) New Socket Created to ipAddress " + ipAddress + " on port " + port);
        }
        catch (IOException ex)
        {
            // Once any instance has failed over, one primary failure is enough to go to the
            // failover host.
            if (usingFailover){
                failover(failoverIpAddress, port, ex);
            }
            else {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                }
                try
                {
                    this.socket = new Socket();
                    this.address = new InetSocketAddress(ipAddress,port);
                    this.socket.connect(address, connectTimeout);
                    if (DebugFlags.enabled) System.out.println(logTag + ": (C) New Socket Created to ipAddress " + ipAddress + " on port " + port);
                }
                catch (IOException ex2)
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie)
                    {
                        Thread.currentThread().interrupt();
                    }
                    try
                    {
                        this.socket = new Socket();
                        this.address = new InetSocketAddress(ipAddress,port);
                        this.socket.connect(address, connectTimeout);
                        if (DebugFlags.enabled) System.out.println(logTag + ": (D) New Socket Created to ipAddress " + ipAddress + " on port " + port);
                    }
                    catch (IOException ex3)
                    {
                        // ex, not ex3, is passed, so after all attempts fail the caller sees the
                        // error from attempt 1.
                        failover(failoverIpAddress, port, ex);
                    }
                }
            }
        }
    }

    /**
     * Same sequence as the constructor above, but the three primary attempts use
     * millisecondTimeout while the failover attempt still uses connectTimeout. For example,
     * millisecondTimeout 2000 gives a worst case of 3 × 2000 + 1500 ms of pauses + 5000 = 12500
     * ms.
     */
    public TcpSocket(String ipAddress, String failoverIpAddress, int port, int millisecondTimeout) throws IOException
    {
        this.port = port; 
        try
        {
            this.socket = new Socket();
            this.address = new InetSocketAddress(ipAddress,port);
            this.socket.connect(address, millisecondTimeout);
        }
        catch (IOException ex)
        {
            if (DebugFlags.enabled) System.out.println(logTag + ": Error connecting to " + this.address + ":" + this.port + ", attempt: 1");
            if (DebugFlags.enabled) ex.printStackTrace();
            if (usingFailover){
                failover(failoverIpAddress, port, ex);
            }
            else {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                }
                try
                {
                    this.socket = new Socket();
                    this.address = new InetSocketAddress(ipAddress,port);
                    this.socket.connect(address, millisecondTimeout);
                }
                catch (IOException ex2)
                {
                    if (DebugFlags.enabled) System.out.println(logTag + ": Error connecting to " + this.address + ":" + this.port + ", attempt: 2");
                    if (DebugFlags.enabled) ex2.printStackTrace();
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie)
                    {
                        Thread.currentThread().interrupt();
                    }
                    try
                    {
                        this.socket = new Socket();
                        this.address = new InetSocketAddress(ipAddress,port);
                        this.socket.connect(address, millisecondTimeout);
                    }
                    catch (IOException ex3)
                    {
                        if (DebugFlags.enabled) System.out.println(logTag + ": Error connecting to " + this.address + ":" + this.port + ", attempt: 3");
                        if (DebugFlags.enabled) ex3.printStackTrace();
                        failover(failoverIpAddress, port, ex);
                    }
                }
            }
        }
    }

    /**
     * Adds 40 bytes per 1360-byte block plus one more block, so even zero or an exact multiple
     * counts an extra block: 3000 gives 3000 + 40 × 3 = 3120, 1360 gives 1440, and 0 gives 40.
     */
    public static int withOverhead(int length) {
        return length + (40 * ((length / 1360) + 1));
    }

    /**
     * withOverhead plus a fixed 460 bytes: 3000 gives 3000 + 460 + 120 = 3580.
     */
    public static int withHeaderOverhead(int length) {
        return length + 460 + (40 * ((length / 1360) + 1));
            
    }

    /**
     * timeout is in milliseconds, and 0 waits without limit. A timeout is rethrown as
     * SocketTimeoutException so callers can tell it from other I/O errors, and the end of the
     * stream throws EOFException. silent only suppresses the stack trace.
     */
    public byte readByte(int timeout, boolean silent) throws IOException{
        byte result = 0x0;
        try {
            socket.setSoTimeout(timeout);
            this.inputStream = socket.getInputStream();
            // DataInputStream adds no buffering of its own, so wrapping the same socket stream
            // anew on each call loses no bytes between calls.
            DataInputStream is = new DataInputStream(this.inputStream);
            result = is.readByte();
            // Counted only after a byte has arrived; a timeout or end of stream leaves the counter
            // unchanged.
            this.bytesRead++;
        } catch (SocketTimeoutException ste) {
            if (silent) {
                if (DebugFlags.enabled) System.out.println(logTag + ": ReadByte() timed out on read");
            }
            else{
                if (DebugFlags.enabled) System.out.println(logTag + ": ReadByte() timed out on read");
                if (DebugFlags.enabled) ste.printStackTrace();
            }
            // Caught before IOException so the timeout keeps its own type; both branches only log,
            // then rethrow the same object.
            throw ste;
        } catch (IOException ioe){
            if (silent){
                if (DebugFlags.enabled) System.out.println(logTag + ": ReadByte()");
            } else {
                if (DebugFlags.enabled) System.out.println(logTag + ": ReadByte()");
                if (DebugFlags.enabled) ioe.printStackTrace();
            }
            throw ioe;
        }
        return result;
    }

    public int getReadPaddedSize(){
        return TcpSocket.withOverhead(this.bytesRead);        
    }

    /**
     * Returns 1 on every normal exit; failure is reported only by the rethrown IOException.
     */
    public int sendByte(byte aValue) throws IOException{
        try {
            this.outputStream = socket.getOutputStream();
            this.outputStream.write(aValue);
            this.bytesWritten++;
        } catch (IOException ioe) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Send byte");
            if (DebugFlags.enabled) ioe.printStackTrace();
            throw ioe;
        }
        return 1;
    }

    public int sendBytes(byte[] value) throws IOException
    {
        try {
            this.outputStream = socket.getOutputStream();
            this.outputStream.write(value);
            this.bytesWritten += value.length;
        } catch (IOException ioe) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Send bytes");
            if (DebugFlags.enabled) ioe.printStackTrace();
            throw ioe;
        }
        return value.length;
    }

    /**
     * Fills buffer from index 0 until maxRead bytes arrive or the stream ends, so a result below
     * maxRead means end of stream. For example, maxRead 100 with 60 bytes before the peer closes
     * returns 60. The timeout applies to each read inside the loop, not the loop as a whole.
     */
    public int readBytes(byte[] buffer, int maxRead, int timeout) throws IOException{
        // This local shadows the field; the field is updated through this.bytesRead so it keeps
        // the connection total.
        int bytesRead = 0x0;
        int rawBytesRead = 0x0;


        try {
            this.socket.setSoTimeout(timeout);
            this.inputStream = this.socket.getInputStream();
            DataInputStream is = new DataInputStream(this.inputStream);
            
            while (bytesRead < maxRead){
                rawBytesRead = is.read(buffer, bytesRead, maxRead - bytesRead);
                if (rawBytesRead >= 0){
                    bytesRead += rawBytesRead;
                    // Added per read, so if a later read in the loop times out, the bytes already
                    // received stay in buffer and in this total even though the call throws.
                    this.bytesRead += rawBytesRead;
                } else {
                    if (DebugFlags.enabled) System.out.println(logTag + ": Socket: no further bytes to read. bytesRead: " + rawBytesRead);
                    break;
                }
            }

        } catch (SocketTimeoutException ste) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Socket timed out on read");
            if (DebugFlags.enabled) ste.printStackTrace();
            throw ste;

        } catch (IOException ioe) {
            if (DebugFlags.enabled) System.out.println(logTag + ": TCP Recieve IOException");
            if (DebugFlags.enabled) ioe.printStackTrace();
            throw ioe;
        } 
        return bytesRead;
    }
    
    /**
     * Makes a single read, so it may return fewer than count bytes, and it returns -1 at end of
     * stream; Math.max keeps that -1 out of the running total.
     */
    public int receive(byte[] buffer, int offset, int count, int timeout) throws IOException
    {
        int bytesRead = 0x0;

        try {
            this.socket.setSoTimeout(timeout);
            this.inputStream = this.socket.getInputStream();
            DataInputStream is = new DataInputStream(this.inputStream);
            bytesRead = is.read(buffer, offset, count);
            this.bytesRead += Math.max(bytesRead, 0);
        } catch (IOException ioe) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Receive()");
            if (DebugFlags.enabled) ioe.printStackTrace();
            throw ioe;
        }
        return bytesRead;
    }
    
    /**
     * Outgoing estimate: 3000 bytes written gives 3580. getTotalPaddedSize adds the incoming
     * estimate, where 100 bytes read give 140, for a total of 3720.
     */
    public int getWritePaddedSize(){
        return TcpSocket.withHeaderOverhead(this.bytesWritten);
    }
    
    /**
     * Payloads over 8000 bytes are written as 8000-byte pieces, with the remainder in the last
     * write: 20000 bytes become 8000, 8000 and 4000. Payloads of 8000 or fewer go in one write.
     */
    public int sendBytesChunked(byte[] value) throws IOException{
    	
    	byte[] sendValue;
    	
        try {
            this.outputStream = socket.getOutputStream();
            if (value.length > 8000) {
            	int position = 0;
                int length = value.length;
            	while (position < length){
            		if (length - position > 8000){
	            		sendValue = new byte[8000];
	            		System.arraycopy(value, position, sendValue, 0, sendValue.length);
	            		outputStream.write(sendValue);
	            		position = position + sendValue.length;
            		} else {
            			sendValue = new byte[length - position];
	            		System.arraycopy(value, position, sendValue, 0, sendValue.length);
	            		outputStream.write(sendValue);
	            		position = position + sendValue.length;
            		}
            			
            	}
            } else {
            	this.outputStream.write(value);
            }
            
            // Added only after every piece is written, so a failure partway adds nothing even
            // though earlier pieces were already sent.
            this.bytesWritten += value.length;
        } catch (IOException ioe) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Send bytes");
            if (DebugFlags.enabled) ioe.printStackTrace();
            throw ioe;
        }
        return value.length;
    }
    
    public byte readByteWithTimeout(int millisecondTimeout) throws IOException{
        return readByte(millisecondTimeout, false);
    }
    
    public int getTotalPaddedSize(){
        return getReadPaddedSize() + getWritePaddedSize();
    }
    
    /**
     * Unlike getAvailableBytes, an IOException from the socket reaches the caller. Without a
     * socket, as on instance or after a successful close, it returns 0.
     */
    public int available() throws IOException{
        if (socket != null && socket.getInputStream() != null) {
            return socket.getInputStream().available();
        }
        return 0;
    }
    
    public boolean isConnected(){
        if (this.socket == null) {
            return false;
        }
        // Socket.isConnected stays true after a successful connect even if the peer later closes.
        // Only close here, by nulling the socket, turns this false.
        return socket.isConnected();
    }

    /**
     * Returns the available count, or 0 when nothing is waiting. It returns -987 when there is no
     * socket, when the check throws IOException, or on OutOfMemoryError, so no exception reaches
     * the caller and a negative result has to be tested for.
     */
    public int getAvailableBytes() throws IOException{
        int result = -987;
        try {
            if(this.socket != null) {
                InputStream inputStream = this.socket.getInputStream();
                try {
                    int available = inputStream.available();
                    if (available > 0) 
                        return available;
                    else if(available == 0) 
                        return 0;
                } catch (IOException e) {
                    if (DebugFlags.enabled) System.out.println(logTag + ": IOException while checking availability of socket");
                }
            }
        } catch (OutOfMemoryError e) {
            if (DebugFlags.enabled) System.out.println(logTag + ": Out Of Memory  while checking availability of socket: " + e.toString());
        }
        return result;
    }
    
    
    /**
     * Uses readTimeout, 30000 ms unless it has been changed.
     */
    public byte readDefaultByte() throws IOException{
        return readByteWithTimeout(readTimeout);
    }

    /**
     * socket is nulled only when close succeeds; if close throws, the field stays set and
     * isConnected can still report true.
     */
    public void close()
    {
        if (this.socket != null)
            try
            {
                this.socket.close();
                this.socket=null;
            }
            catch (IOException ioe)
            {
            	if (DebugFlags.enabled) System.out.println(logTag + ": Close()");
                if (DebugFlags.enabled) ioe.printStackTrace();
            }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception object is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...); the method never returns normally.
        throw (T) thrown;
    }
}
