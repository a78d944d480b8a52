/*
 * Downloads one URL to a file on an AsyncTask worker thread and reports progress and the final
 * result to an optional listener. execute takes the URL and the save path; doInBackground stores
 * them and runs download. download opens the output file (through MediaFile when the path is not
 * directly writable), gets a GET connection that follows 3xx redirects by hand, and copies the
 * body in 4096-byte reads. stopDownload may be called from another thread: it clears isRun to end
 * the copy loop and sets isAbnStop to suppress the trailing progress report and the finish
 * callback. The listener's methods run on the worker thread.
 */
package com.ralvaria.xinxiao.util;

import android.content.ContentResolver;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownLoadTask extends AsyncTask<String, Integer, String> {
	private ContentResolver contentResolver = null;
	private String downloadUrl = null;
	private String savePath = null;
	private OnDownloadListener downloadListener = null;
	private HttpURLConnection httpUrlConnection  = null;
	/**
	 * Both flags are volatile because stopDownload writes them from another thread while the copy
	 * loop reads them.
	 */
	private volatile boolean isRun = true;
	private volatile boolean isAbnStop = false;
	
	public DownLoadTask(ContentResolver contentResolver)
	{
		this.contentResolver = contentResolver;
		isRun = true;
		isAbnStop = false;
	}
	
	//Result as param of onPostExecute
	@Override
	protected String doInBackground(String... params) {
		boolean result = false;
		try {
			// params[0] is the URL and params[1] is the save path. Fewer than two arguments throws
			// here, which is caught, and result stays false.
			downloadUrl = params[0];
			savePath = params[1];
			result = download();
		} catch (Exception e) {
			e.printStackTrace();
			LogPrinter.print("Exception:"+e.toString());
		}
		
		// After stopDownload the finish callback is skipped, so a cancelled download reports
		// nothing.
		if(downloadListener != null && !isAbnStop)
			downloadListener.downloadFinsh(result);
		isAbnStop = false;
	    // The outcome reaches callers only through the listener, never through onPostExecute.
	    return null;			
	}
	
	
	public void addDownloadListener(OnDownloadListener listener)
	{
		downloadListener = listener;
	}
	
	public void stopDownload()
	{
		isRun = false;
		isAbnStop = true;
	}

	private boolean download()
	{
		boolean ret = true;
		
		//download parameter check
		if (downloadUrl == null|| savePath == null)
		{
			LogPrinter.print("download-->downloadUrl||savePath is null");
			return false;
		}

		long totalSize = 0;
		long recvSize = 0;
		
		long recvSecDelay = 0;
		int everyReadSize = 0;
		int speed = 0;
		int progress = 0;

		BufferedInputStream input = null;
		FileOutputStream fop = null;			
		DataOutputStream dout = null;
		
		try {
			File file = new File(savePath);
			
			// canWrite is also false when the file does not exist yet, so new files are written
			// through MediaFile. An existing writable file is truncated by FileOutputStream.
			if(file.canWrite() == false){//not directly writable, write through MediaFile
				MediaFile mfile = new MediaFile(contentResolver,file);
				dout = new DataOutputStream(mfile.write());
			}else{
				if(!file.exists())
				{
					file.createNewFile();	
				}

				fop = new FileOutputStream(file);
				dout = new DataOutputStream(fop);
			}			
			
			//Http get
			Map<String,String> headMap = createHeadParameter();
			httpUrlConnection = createHttpConn(downloadUrl,headMap);
			
			//createHttpConn return null
			if (httpUrlConnection == null) {
				LogPrinter.print("download-->createHttpConn is null");	
				return false;
			}			
			// getContentLength gives -1 when the server sends no length.
			totalSize = httpUrlConnection.getContentLength();
			System.out.println("download totalSize:"+totalSize);

		    input = new BufferedInputStream(httpUrlConnection.getInputStream());
		    int currSecCount = 0;	    

		    while(isRun)
		    {
			    byte[] data = new byte[4096];
				long startTime = System.nanoTime();//nanoSecs,10^-9
			    try {
			    	everyReadSize  = input.read(data);
			        if (everyReadSize == -1) 
			        	break;
			    } catch (IOException e) {
			    	ret = false;
			        e.printStackTrace();	
			        LogPrinter.print("Exception:"+e.toString());
			        break;
			    }
			    // Only time spent inside read is counted, not time spent writing, so the speed
			    // reflects the network side.
			    long currDelay = System.nanoTime() - startTime;
			    recvSize   += everyReadSize;
				recvSecDelay += currDelay;
			    currSecCount++;

			    //report progress every 5 reads
			    if( currSecCount == 5 ) {  
			    	currSecCount  = 0;
			    	// Gives bits per second: for example, 20480 bytes read in 0.5 s gives
			    	// 8*20480/0.5 = 327680.
			    	speed = (int) ( (8*recvSize)/(recvSecDelay/1E09) );
			    	// Percent of bytes received: 20480 of 81920 gives 25.
			    	progress = (int) (100*recvSize / totalSize);
			    	if(downloadListener != null)
			    		downloadListener.downloadProgress(progress, speed);
			    }	          

			    if( dout != null ){
			    	try {
						dout.write(data,0,everyReadSize);
						dout.flush();
					} catch (IOException e) {
						ret = false;
						e.printStackTrace();	
						LogPrinter.print("Exception:"+e.toString());
						break;
					}			    	
			    }
					

			}

		    // Reports the one to four reads left over since the last report, unless the download
		    // was stopped.
		    if( 0 < currSecCount && currSecCount < 5 && !isAbnStop)
			{
		    	speed = (int) ( (8*recvSize)/(recvSecDelay/1E09) );
		    	progress = (int) (100*recvSize / totalSize);
		    	if(downloadListener != null)
		    		downloadListener.downloadProgress(progress, speed);
			}
			
		} catch (Exception ex) {
			ret = false;
            ex.printStackTrace();
            LogPrinter.print("Exception:"+ex.toString());
        } finally {
        	try {
        		if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
					httpUrlConnection = null;			
				}
        		if(input != null) input.close();
        		if(fop != null) fop.close();	
        		if(dout != null) dout.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
		
		return ret;
	}
	
	private Map<String,String> createHeadParameter()
	{
		Map<String,String> headParameter = new HashMap<String,String>();
		headParameter.put("User-agent", "Mozilla/5.0 (Linux; U; Android 2.2; en-us) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		headParameter.put("Connection","Keep-Alive");
		// Requests the whole body as a range; a 206 reply is accepted because createHttpConn takes
		// any 2xx status.
		headParameter.put("Range","bytes=0-");
		return headParameter;
	}
	
	private HttpURLConnection createHttpConn(String downloadUrl,Map<String,String> headMap)
	{
		HttpURLConnection httpUrlConnection = null;	
		URL url = null;
		String urlStr = downloadUrl;
		
		boolean redirect = false;
		do {
			redirect = false;			
			try {
				// Resolves a relative Location against the previous URL. On the first pass url is
				// null, so downloadUrl must be absolute.
				url = new URL(url, urlStr);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				LogPrinter.print("Exception:"+e.toString());
			}
			// AppHttp turns off redirect following, so a 3xx status arrives here and is followed
			// by the loop.
			httpUrlConnection = AppHttp.createHttpConn(url, AppHttp.METHOD_GET, headMap);
			
			if( httpUrlConnection != null )
			{
				//取状态
				try {		 			
					int responseCode = httpUrlConnection.getResponseCode();
					
					if ((responseCode >= 300) && (responseCode < 400)) {
						Map<String, List<String>> headerFields = httpUrlConnection.getHeaderFields();
						if (headerFields != null) {
							urlStr = getRedirectUrl(headerFields);
							if (urlStr != null)
								redirect = true;
						}
						// Each redirect response is closed before the next URL is opened. Without
						// a usable Location the loop ends and null is returned.
						httpUrlConnection.disconnect();
						httpUrlConnection = null;
					} else if((responseCode >= 200) && (responseCode < 300)){
						//create success
					} else {
						//null for error
						httpUrlConnection.disconnect();
						httpUrlConnection = null;
					}					
				} catch (IOException e) {
					//getStatus had thrown error
					httpUrlConnection.disconnect();
					httpUrlConnection = null;	
				}
			}
		} while (redirect);
		
		return httpUrlConnection;
	}	
	
	private String getRedirectUrl(Map<String, List<String>> headerFields) 
	{
		String url = null;
		try {
			Set<String> keys  = headerFields.keySet();
			if(keys == null) return null;
			
			// Header names are matched without regard to case, so "location" is found as well.
			String locationKey = (String) getFieldKey(keys, "Location");
			if(locationKey == null) return null;
			
			List<String> locations = headerFields.get(locationKey);
			if(locations != null)
				url = locations.get(0);						
		} catch (Exception e) {
			LogPrinter.print("Exception:"+e.toString());
		}	
		return url;
	}
	
	private String getFieldKey(Set<String> keys, String name) 
	{
		String realkey = null;
		if (keys != null) {
			for (Iterator includeKeysIter = keys.iterator(); includeKeysIter
					.hasNext();) {
				String key = (String) includeKeysIter.next();
				// The null key HttpURLConnection uses for the status line never matches, since
				// equalsIgnoreCase returns false for null.
				if(name.equalsIgnoreCase(key)) {					
					realkey = key;
					break;
				}
			}
		}
		return realkey;
	}
	
	
	/**
	 * Callbacks for download: progress is a percent and speed is in bits per second; the result
	 * flag is true only when the copy ended without an error.
	 */
	public interface OnDownloadListener{
		public void downloadProgress(int progress,int speed);
		public void downloadFinsh(boolean result);
	}
	
	
	

}
