/*
 * Runs one HTTP request on a background thread and keeps the raw reply bytes. The constructor sets
 * mode 1 and method 0, so run() sends a single authenticated POST of requestBody to host/path. The
 * request is retried until the server answers HTTP 200, and the body is then read into response.
 * Other threads watch the public state field, read the bytes with getResponse() once state is 2,
 * and can call cancel() to disconnect the connection currently held in the shared connection
 * field.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PostRequestThread extends Thread implements GoogleConfig
{
	private String  host               = null;
	private String  path               = null;
	private String  requestBody        = null;
	/**
	 * Stays null until a reply with at least one byte has been read.
	 */
	private byte[]  response           = null;
	private long    intervalMillis     = 0;
	private boolean running            = true;
	/**
	 * Progress flag read by other threads: 1 while sendRequest runs, 2 after it finishes without
	 * cancel(), and 0 when idle or cancelled.
	 */
	public int      state;
	
	/**
	 * Counts attempts that got a non-200 status, not attempts that threw.
	 */
	private int     retryCount;
	private int     mode               = 0;
	private int     method             = 0;
	private HttpURLConnection connection = null;
	private boolean aborted    = false;
	private long startTime = 0;
	
	public PostRequestThread(String host, String path, String requestBody,long startTime){
		
		super();	
		intervalMillis = 0;
		method     = 0;
		mode       = 1;
		response   = null;
		this.requestBody = requestBody;
		this.host  = host;
		this.path  = path;
		aborted    = false;
		this.startTime = startTime;
	}

	/**
	 * Builds a new connection and writes the body into it. Retries need this because the previous
	 * connection has already been disconnected.
	 */
	private HttpURLConnection openPostConnection() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(host +"/"+path).openConnection();
		c.setRequestMethod("POST");
		String credentials = "USERNAME:PASSWORD";
		String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		c.setRequestProperty("Authorization", "Basic " +base64EncodedCredentials);
		c.setConnectTimeout(30000);
		c.setReadTimeout(60000);
		c.setDoOutput(true);
		OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream());
		w.write(new StringBuffer().append(requestBody).toString());
		w.close();
		return c;
	}

	/**
	 * Sends the request and fills response. Every failure is caught and logged here, so response
	 * stays null and run() cannot tell success from failure except through response.
	 */
	private void sendRequest(){
		
		connection = null;
		System.gc();
		ByteArrayOutputStream bufPost = null;
		InputStream in = null;
		byte[] buf = null;
		try {
			// Keep-alive is off, so each retry opens its own socket instead of reusing one.
			System.setProperty("http.keepAlive", "false");
	    	if (method == 0) {
	    		connection = (HttpURLConnection) new URL(host +"/"+path).openConnection();
	    		connection.setRequestMethod("POST");
				String credentials = "USERNAME:PASSWORD";
				String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic " +base64EncodedCredentials);
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(60000);
				connection.setDoOutput(true);
	        } else if(method == 1){
	        	connection = (HttpURLConnection) new URL("http://"+host+"/"+path + requestBody).openConnection();
	        	connection.setRequestMethod("GET");
	        	connection.connect();
	        }
	    	
	    	if(method == 0){
		        OutputStreamWriter osw = null;
				try {
		            osw = new OutputStreamWriter(connection.getOutputStream());
		            osw.write(new StringBuffer().append(requestBody).toString());
		            osw.flush();
		            osw.close();
		            osw = null;
					// up to three attempts until the server answers HTTP 200
					retryCount = 0;
					// Attempt 0 uses the connection whose body was written above, and later
					// attempts rebuild one. If the server answers 500 and then 200, retryCount
					// ends at 1 and the loop breaks with the 200 connection still open for
					// reading.
					for (int attempt = 0; attempt < 3; attempt++) {
					    try {
					    	System.gc();
					    	if (attempt > 0) {
					    		connection = openPostConnection();
					    	}
				    		connection.connect();	
							   if( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
								       break;
							    }
							   connection.disconnect();
			               Thread.sleep(200);
			               retryCount++;
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
				    }
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				} catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            if (osw != null) {
		                try {
		                    osw.close();
		                } catch (Exception e) {
		                }
		            }
		        }
	    	}
	            in = connection.getInputStream();
				// The reply is copied in 10 KB chunks.
				buf = new byte[10240];
	
				int rd;
				int count = 0;
				bufPost = new ByteArrayOutputStream();
				
				// Reading stops when read returns -1 or 0. count totals only the bytes actually
				// received.
				while (true) {
					rd = in.read(buf);
				    if (rd != -1) {
					   count = count + rd;
				    }

				    if (rd > 0) {
					   bufPost.write(buf, 0, rd);
				    } else {
					   break;
				    }
				}

				// An empty body is turned into an exception, so response remains null.
				if (count > 0) {
					response = new byte[count];	
					// toByteArray returns a new array, which replaces the one allocated on the
					// line above.
					response = bufPost.toByteArray();
					String tmp = new String(response);
					if (debugMode) {
						Log.d("Google",  "tmp=" + tmp);
                    }
				} else {
					throw new Exception();
				}

	        } catch (SecurityException e) {
				e.printStackTrace();
			} catch (InterruptedIOException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		 finally {
		    // Cleanup runs on both success and failure. Clearing connection means a later cancel()
		    // has nothing to disconnect.
		    if(bufPost != null){
				try {
					bufPost.close();
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				in = null;
			}

			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection = null;
			}
		 }
	}
	
	/**
	 * Marks the run as aborted so run() reports state 0 rather than 2. Disconnecting from this
	 * thread may make a blocked read inside sendRequest fail, and that failure is logged there.
	 */
	public final void cancel() {
		running = false;
		aborted = true;
		if (connection != null) {
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only meaningful once state is 2, and even then it is null if the reply was empty or the
	 * request failed.
	 */
	public final byte[] getResponse() {
		return response;
	}

	@Override
	public final void run(){
		
		try {
			// Repeating mode: a request is sent each time state is 0, and the loop then waits
			// until some caller resets state to 0.
			if (mode == 2) {
				while (running) {
					if(state == 0 ){
						state = 1;
						long   start   = System.currentTimeMillis();
						sendRequest();
						long   actTime = System.currentTimeMillis() - start;
						
						if(!aborted)
						       state = 2;
					    else
					    	   state = 0;
					    try {
					    	if (intervalMillis - actTime > 0) {
					    		sleep(intervalMillis - actTime);
					    	}
					    } catch (InterruptedException e) {
					    }
					}
				}
			} else if (mode == 3) {
				// Waits until no other request is marked in flight, then delays until
				// intervalMillis after startTime. For example, with intervalMillis 1000 and
				// startTime 300 ms ago, it sleeps 700 ms.
				while (state != 0) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
				}
				
				long actTime = System.currentTimeMillis() - startTime;
				
				if (intervalMillis - actTime > 0) {
					try {
						sleep(intervalMillis - actTime);
					} catch (InterruptedException e) {
					}	
				}
				
				state = 1;
				sendRequest();
				if (!aborted) {
					state = 2;
				}
				else {
					state = 0;
				}
			}
			else {
				// The constructor sets mode to 1, so this one-shot branch is the path taken.
				state = 1;
				sendRequest();
				   
				if (!aborted) {
					state = 2;
			    }
			    else {
					state = 0;
				}	
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		catch (Throwable tt) {
			tt.printStackTrace();
		}
	}
}
