/*
 * Sends one text request to the saved server address on port 2129 and returns the first line of
 * the reply, or null on any failure. Each call opens its own socket and writes the request with
 * writeUTF, which prefixes a two-byte length and uses modified UTF-8. It then blocks until a
 * newline or end of stream and closes the connection.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SocketClient {

    private Context context;

    public SocketClient(Context context){
        this.context = context;
    }

    private Socket socket = null;
    private OutputStream outputStream;
    private DataOutputStream dataOutputStream;

    public String sendRequest(String data) {
        String reply = null;
        try {
            // Blocking network call; on the Android main thread this throws, and the general catch
            // turns that into a null reply.
            socket = new Socket(AppPreferences.getInstance(context).getServerIp(), 2129);
            outputStream = socket.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeUTF(data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Yields null if the server closes the connection before sending a line.
            reply = reader.readLine();

        } catch (UnknownHostException e) {
            e.printStackTrace();

        } catch (SocketException e) {
            e.printStackTrace();

        } catch (IOException e) {

        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(socket != null){
                try {
                    // Closing the socket also closes its streams.
                    socket.close();
                    outputStream.close();
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reply;
    }
}
