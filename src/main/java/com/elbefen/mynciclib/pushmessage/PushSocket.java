/*
 * Keeps one TCP connection to a push server, with its socket, writer and reader held in public
 * fields. createGetDataSocket connects, sends the parameter line and counts a reply starting with
 * "+" as success; on any other outcome it closes everything. readData then blocks for lines and
 * skips "+" server heartbeats, while sendHeartData writes a single NUL character on a background
 * thread at most once every 50 seconds. The reader and writer exist only between a successful
 * createGetDataSocket and closePushSocket.
 */
package com.elbefen.mynciclib.pushmessage;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class PushSocket {
    String TAG = "ican";

    String ipadd = "";
    int port;

    public Socket getdatasc = null;
    public PrintWriter getdataouts = null;
    public BufferedReader getdatains = null;

    public long sendHeartToServerTime = 0;  //上次向服务器发送心跳的时间
    public long sendHeartTime=0;
    public long getHeartTime=0;

    public PushSocket(String ipadd,  int port) {
        this.ipadd = ipadd;
        this.port = port;
    }

    /**
     * 发送数据(发送心跳返回)
     */
    public void sendHeartData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Math.abs lets a send happen even if the clock moved backwards. After a reset
                    // the stored time is 0, so the difference is the whole current epoch time, far
                    // above 50000.
                    if (Math.abs(System.currentTimeMillis() - sendHeartToServerTime) > 50000) {

                        // Returning here avoids writing to a socket that is already closed or
                        // half-closed.
                        if (getdatasc == null || !getdatasc.isConnected() || getdatasc.isOutputShutdown()){
                            return;
                        }
                        //发送字符数据过去
                        getdataouts.print("\0");
                        getdataouts.flush();
                        sendHeartToServerTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean createGetDataSocket(String parameter, int timeout) {
        try {
            // Zeroing the timers means the first heartbeat after a reconnect is sent at once.
            sendHeartToServerTime = 0;
            sendHeartTime=0;
            getdatasc = new Socket();
            SocketAddress isa = new InetSocketAddress(ipadd, port);
            getdatasc.setKeepAlive(true);
            // A timeout of 0 makes reads block with no limit; the timeout argument only bounds the
            // connect.
            getdatasc.setSoTimeout(0);
            getdatasc.connect(isa, timeout);
            Log.i("ElbefenLib","心跳连接");
            //向服务器端发送数据
            getdataouts = new PrintWriter(getdatasc.getOutputStream());
            getdataouts.print(parameter+"\r\n");
            //刷新
            getdataouts.flush();
            getdatains = new BufferedReader(new InputStreamReader(getdatasc.getInputStream()));
            //如果返回的是正确的数据，则表示连接成功
            String result = getdatains.readLine();
            // If the server closes before replying, result is null and the exception is caught,
            // which also leads to the close below.
            if (result.startsWith("+")) {
                return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        // Every failure path and every reply not starting with "+" ends here, so no half-open
        // connection is left behind.
        closePushSocket("PushSocket createGetDataSocket");
       return false;
    }



    public String readData(){
        try {
            String result=null;
           while (true){
               // null means the stream ended, and the loop stops.
               result = getdatains.readLine();
               if(result==null){
                   Log.e("tag","PushSocket read result=null");
                   break;
               }
               Log.e("tag","PushSocket read result="+result);
               if (result.length()>0){
                   // Any non-empty line, heartbeat or data, clears sendHeartTime.
                   sendHeartTime=0;
                   //"+" 为服务器心跳，记录时间后继续读取
                   if(result.equals("+")){
                       getHeartTime=System.currentTimeMillis();
                       continue;
                   }
                   break;
               }else{
                   // An empty line returns "", which callers can tell apart from null, the end of
                   // the stream.
                   result="";
                   break;
               }
           }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An I/O error gives null, the same as the end of the stream.
        return null;
    }



    public void closePushSocket(String log){
        Log.e("ElbefenLib", "server closegetdataSocket log=" + log);
    try {
        // Each step sits in its own try block, so one failure does not stop the remaining shutdown
        // and close steps.
        if (getdatasc != null && getdatasc.isConnected() && !getdatasc.isInputShutdown()) {
            getdatasc.shutdownInput();
        }
    } catch (Exception e) {
    }
    try {
        if (getdatasc != null && getdatasc.isConnected() && !getdatasc.isOutputShutdown()) {
            getdatasc.shutdownOutput();
        }
    } catch (Exception e) {
    }
    try {
        if (getdataouts != null) {
            getdataouts.close();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    try {
        if (getdatains != null) {
            getdatains.close();
        }
        getdatains = null;
    } catch (Exception e) {
        e.printStackTrace();
    }
    try {
        if (getdatasc != null) {
            getdatasc.close();
        }
        getdatasc = null;
    } catch (Exception e) {
        e.printStackTrace();
    }
    // The fields are cleared again here because an earlier close may have thrown before its own
    // assignment ran.
    getdataouts = null;
    getdatains = null;
    getdatasc = null;
}
}
