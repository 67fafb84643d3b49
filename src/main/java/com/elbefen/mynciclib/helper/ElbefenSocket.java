/*
 * Sends a one-line request (the parameter plus CRLF) over TCP and reads back either one text line
 * or a "+" header line with a byte count followed by that many raw bytes, which
 * socketGetGZIPToString hands to DataDispose to gunzip. Instance calls reuse one kept socket,
 * keepsc, claimed through claimKeepSocket and released by clearing isreading. A call that finds it
 * busy falls back to the static single-connection variants instead of waiting. The kept socket is
 * closed and rebuilt after intertime of idleness, after an exception, or when a reply looks
 * broken.
 */
package com.elbefen.mynciclib.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Scanner;

public class ElbefenSocket {
	/**
	 * Idle limit in milliseconds: 1000*110 = 110000, so a kept socket unused for more than 110
	 * seconds is closed at the next claim.
	 */
	public long intertime=1000*110;
	/**
	 * Millisecond time of the last use of keepsc. GZIPReadLineSocket resets it to 0 after a failed
	 * retry, which makes the next claim close the socket.
	 */
	public long readtime=0;
	/**
	 * The shared connection; null means none is open. Only the call that won claimKeepSocket reads
	 * or replaces it until isreading is cleared.
	 */
	public Socket keepsc=null;
	public PrintWriter outs;
	/**
	 * Volatile because each method clears it outside the synchronized claim, and claimKeepSocket
	 * on another thread must see that.
	 */
	public volatile boolean isreading=false;
	public String ipadd="";
	public int port;
	public ElbefenSocket(String ipadd,int port)
	{
		this.ipadd=ipadd;
		this.port=port;
	}
	/**
	 * Claims keepsc for one call: false when another call is using it. The flag is checked and set
	 * under one lock, and a kept socket that another call is using is left alone, so only one call
	 * at a time uses it. Math.abs makes a clock moved backwards also count as idle; readtime
	 * starts at 0, so the first claim always passes through closeKeepSocket.
	 */
	private synchronized boolean claimKeepSocket()
	{
		if(isreading)return false;
		if(Math.abs(System.currentTimeMillis()-readtime)>intertime){closeKeepSocket();}
		if(keepsc!=null&&!keepsc.isConnected()){closeKeepSocket();}
		isreading=true;
		return true;
	}
	/**
	 * Returns the first reply line. On an exception it returns "" and closes the kept socket; if
	 * the retry's readLine also finds the stream closed, null is returned.
	 */
	public String socketGetData(String Parameter,int timeout)
	{
		String resultStr = "";
		try {
			
			// Not claimed means another call holds keepsc, so this request gets its own
			// short-lived connection.
			if(!claimKeepSocket()){return singleSocketGetData(ipadd,port,Parameter, timeout);}
				readtime=System.currentTimeMillis();//socket连接中断时间记录
				if(keepsc==null)
				{
					keepsc=new Socket();
					//连接地址、端口、超时使用
					SocketAddress isa = new InetSocketAddress(ipadd,port);
					// The timeout only bounds connecting; no read timeout is set here, so readLine
					// waits for a line or for the peer to close.
					keepsc.connect(isa,timeout);
				}
				//输出流
				PrintWriter outs=new PrintWriter(keepsc.getOutputStream());
				outs.print(Parameter+"\r\n");
				//发送数据
				outs.flush();
				BufferedReader ins = new BufferedReader(new InputStreamReader(keepsc.getInputStream()));
				resultStr=ins.readLine();
				// readLine gives null when the peer has closed the kept stream, for example after
				// an idle close on its side; that, or an empty line, triggers one reconnect and
				// resend.
				if(resultStr==null||resultStr.isEmpty()){
						//reget
					closeKeepSocket();
					keepsc=new Socket();
					//连接地址、端口、超时使用
					SocketAddress isa = new InetSocketAddress(ipadd,port);
					keepsc.connect(isa,timeout);
					outs=new PrintWriter(keepsc.getOutputStream());
					outs.print(Parameter+"\r\n");
					//发送数据
					outs.flush();
					 ins = new BufferedReader(new InputStreamReader(keepsc.getInputStream()));
					 resultStr=ins.readLine();
				}
				}
				catch (Exception e) {
				e.printStackTrace();
				resultStr="";
				closeKeepSocket();
			}catch (Error e) {
				e.printStackTrace();
			}
			// Reached after both catch blocks, so the claim is released even when an Error was
			// thrown.
			isreading=false;
			return resultStr;
	}
	
	
	
	/**
	 * 开启socket完成读写后结束，非保存连接
	 * @param ipAdd
	 * @param port
	 * @param Parameter
	 * @param timeout
	 */
	public static String singleSocketGetData(String ipAdd,int port,String Parameter,int timeout)
	{
		String resultStr="";
		try {
				Socket sc=new Socket();
				//连接地址、端口、超时使用
				SocketAddress isa = new InetSocketAddress(ipAdd,port);
				sc.connect(isa,timeout);
				//输出流
				PrintWriter outs=new PrintWriter(sc.getOutputStream());
				outs.print(Parameter+"\r\n");
				//发送数据
				outs.flush();
				BufferedReader ins = new BufferedReader(new InputStreamReader(sc.getInputStream()));
				resultStr=ins.readLine();
				sc.close();
		}
				catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
	}
	/**
	 * 开启socket完成读写,返回读到的字节
	 * @param Parameter
	 * @param timeout
	 */
	private byte[] GZIPReadLineSocket(String Parameter,int timeout)
	{
		try {
			if(!claimKeepSocket()){
				return singleGZIPReadLineSocket(ipadd,port,Parameter, timeout);
				}
				readtime=System.currentTimeMillis();//socket连接中断时间记录
				if(keepsc==null)
				{
					keepsc=new Socket();
					//连接地址、端口、超时使用
					SocketAddress isa = new InetSocketAddress(ipadd,port);
					keepsc.connect(isa,timeout);
				}
				
				//输出流
				PrintWriter outs=new PrintWriter(keepsc.getOutputStream());
				outs.print(Parameter+"\r\n");
				//发送数据
				outs.flush();
				InputStream ins = keepsc.getInputStream();
				byte bytetemp[]=new byte[1];
				StringBuilder sbBuilder = new StringBuilder();
				// Bytes are read one at a time so the stream stops right after the '\n' and the
				// payload starts at the next byte; a buffered reader could swallow payload bytes.
				do
				{
					ins.read(bytetemp);
					sbBuilder.append(new String(bytetemp));
				}
				while(bytetemp[0]!=10&&sbBuilder.length()<=100);
				if(sbBuilder.length()>100){
					//reget
					closeKeepSocket();
					keepsc=new Socket();
					//连接地址、端口、超时使用
					SocketAddress isa = new InetSocketAddress(ipadd,port);
					keepsc.connect(isa,timeout);
					outs=new PrintWriter(keepsc.getOutputStream());
					outs.print(Parameter+"\r\n");
					//发送数据
					outs.flush();
					 ins = keepsc.getInputStream();
					bytetemp=new byte[1];
					 sbBuilder = new StringBuilder();
					do
					{
						ins.read(bytetemp);
						sbBuilder.append(new String(bytetemp));
					}
					while(bytetemp[0]!=10&&sbBuilder.length()<=100);
					// Setting readtime to 0 leaves the socket open but forces claimKeepSocket to
					// close it on the next call.
					if(bytetemp[0]!=10&&sbBuilder.length()>100){
						readtime=0;
						isreading=false;
						return null;
					}
				}
				
				
				
				byte[] readerbyte=null;
				// Example header "+OK 512\r\n": next() skips "+OK", nextInt() gives 512, and
				// readBytes then reads exactly 512 bytes.
				if(sbBuilder.toString().startsWith("+"))
				{
					 Scanner  scanner=new Scanner(sbBuilder.toString());
					scanner.next();
					int readsize= scanner.nextInt();
					readerbyte=readBytes(ins,readsize);
				}
			isreading=false;
			return readerbyte;
	}
		catch (Exception e) {
			e.printStackTrace();
			// Closing on failure means the next call starts with a fresh connection rather than a
			// stream at an unknown position.
			closeKeepSocket();
			isreading=false;
			return null;
		}
	}
	/**
	 * socket获取gzip内容,每次连接只发一次数据
	 * @param ipAdd
	 * @param port
	 * @param Parameter
	 * @param timeout
	 */
	private static byte[] singleGZIPReadLineSocket(String ipAdd,int port,String Parameter,int timeout)
	{
			try {
				Socket sc=new Socket();
				//连接地址、端口、超时使用
				SocketAddress isa = new InetSocketAddress(ipAdd,port);
				sc.connect(isa,timeout);
				//输出流
				PrintWriter outs=new PrintWriter(sc.getOutputStream());
				outs.print(Parameter+"\r\n");
				//发送数据
				outs.flush();
				InputStream ins = sc.getInputStream();
				byte bytetemp[]=new byte[1];
				StringBuilder sbBuilder = new StringBuilder();
				do
				{
					ins.read(bytetemp);
					sbBuilder.append(new String(bytetemp));
					if(bytetemp[0]==10){
						byte[] readerbyte=null;
						if(sbBuilder.toString().startsWith("+"))
						{
							 Scanner  scanner=new Scanner(sbBuilder.toString());
							scanner.next();
							int readsize= scanner.nextInt();
							readerbyte=readBytes(ins,readsize);
						}
						sc.close();
						return readerbyte;
						}
				}
				while(sbBuilder.length()<=100);
				return null;
			}
				catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	/**
	 * Loops because read may return fewer bytes than asked. Example: 20000 is read in chunks of at
	 * most 8192, 8192 and 3616. A size of 0 gives an empty array, and a stream that ends early
	 * throws EOFException.
	 */
	private static byte[] readBytes(InputStream ins,int readsize) throws IOException
	{
		if(readsize<0){
			throw new IOException("invalid length: "+readsize);
		}
		// Starts the buffer at no more than 8192 bytes, so a large declared size does not allocate
		// its full length in advance.
		ByteArrayOutputStream bos=new ByteArrayOutputStream(Math.min(readsize,8192));
		byte[] buffer=new byte[8192];
		int returncount=0;
		while(returncount<readsize)
		{
			int readcount=ins.read(buffer,0,Math.min(buffer.length,readsize-returncount));
			if(readcount<0){
				throw new EOFException();
			}
			bos.write(buffer,0,readcount);
			returncount+=readcount;
		}
		return bos.toByteArray();
	}
	public String socketGetGZIPToString(String Parameter,int timeout)
	{
		// The "regzip " prefix is added to the request here; a null result from the read is passed
		// to the decompressor unchanged.
		byte[] resultbyte = GZIPReadLineSocket("regzip "+Parameter,timeout);
		return DataDispose.decompressionGZIPToString(resultbyte);
		}
	public static String singleSocketGetGZIPToString(String ipAdd,int port,String Parameter,int timeout)
	{
		byte[] resultbyte=singleGZIPReadLineSocket(ipAdd,port,"regzip "+Parameter, timeout);
		return DataDispose.decompressionGZIPToString(resultbyte);
	}
	/**
	 * 关闭保持连接的socket
	 */
	public void closeKeepSocket(){
		try {
			if(keepsc!=null){
				try {
					if(keepsc!=null&&!keepsc.isInputShutdown()&&keepsc.isConnected()){
						keepsc.shutdownInput();
					}
				} catch (Exception e) {
				}
				try {
					if(keepsc!=null&&keepsc.isConnected()&&!keepsc.isOutputShutdown())
					{
						keepsc.shutdownOutput();
					}
				} catch (Exception e) {
				}
				try {
					if(keepsc.getInputStream()!=null&&keepsc.isConnected())
					{
						keepsc.getInputStream().close();
					}
				}catch (Exception e) {
				}
				try {
					if(keepsc.getOutputStream()!=null&&keepsc.isConnected())
					{
						keepsc.getOutputStream().close();
					}
				}catch (Exception e) {
				}
				if(keepsc!=null){
				keepsc.close();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		keepsc=null;
	}
}
