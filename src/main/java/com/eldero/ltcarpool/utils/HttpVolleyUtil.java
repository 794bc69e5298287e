/*
 * Sends HTTP POST requests through the shared Volley queue from VolleyUtils, downloads files and
 * saves bitmaps to disk, and reports the results through two callback interfaces. Each request
 * method starts a new thread that only builds the request and adds it to the queue.
 * getDataFromHttp, putAndGetData and saveTo pass their results to the UI thread through
 * CommonUtils.runOnUIThread. One OnHttpListener serves all of those methods. Downloads report to a
 * separate OnDownListener. Download state is kept in the controller field between loadFileVolley
 * and stopDownload, and count keeps growing across saveTo calls.
 */
package com.eldero.ltcarpool.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.listener.Listener;
import com.android.volley.toolbox.FileDownloader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolleyUtil {

	/**
	 * Shared by every request method and by saveTo. Each setOnHttpListener call replaces it, so
	 * pending requests report to whichever listener was set last.
	 */
	private OnHttpListener listener;
	/**
	 * Holds only the most recent download's controller, because each loadFileVolley call
	 * overwrites it.
	 */
	private FileDownloader.DownloadController controller;
	private OnDownListener downListener;
	/**
	 * Running total of successful saveTo writes on this instance. It is never reset, so a success
	 * value of "3" means the third save since this object was created.
	 */
	private int count = 0;

	/**
	 * POSTs to url with no body parameters. Both the response body and the error text reach the
	 * listener on the UI thread.
	 */
	public void getDataFromHttp(final String url) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("serial")
			@Override
			public void run() {
				StringRequest stringRequest =new StringRequest(Method.POST, url, new Listener<String>() {

					@Override
					public void onSuccess(final String response) {
						CommonUtils.runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(response);
								}
							}
						});
						
					}

					@Override
					public void onError(final VolleyError error) {
						super.onError(error);
						CommonUtils.runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								if (listener != null) {
									listener.onError(error.toString());
								}
							}
						});
					}
				} );
				// Gives the request a 10-second timeout and one retry, the same policy the other
				// two request methods use.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
				VolleyUtils.getInstance().addToRequestQueue(stringRequest);
			}
		}).start();

		

	}

	/**
	 * Sends the entries of map as form parameters through getParams, then decides in the UI-thread
	 * callback whether the listener sees the response at all.
	 */
	public void putAndGetData(final String url, final Map<String, String> map) {
		new Thread(new Runnable() {
			@SuppressWarnings("serial")
			@Override
			public void run() {
				StringRequest stringRequest = new StringRequest(Method.POST, url,
						new Listener<String>() {

							@Override
							public void onSuccess(final String response) {
								CommonUtils.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// A status of 200 or 201 is handled here: the popup is
											// closed, any non-empty info is toasted, and the
											// listener is not called. Any other status goes to
											// listener.onSuccess with the raw body. A body that is
											// not a JSON object goes to listener.onError.
											JSONObject jo = new JSONObject(response);
											// {"info":"密码不正确","status":230}
					
											if ((jo.optInt("status") == 201) || (jo.optInt("status") == 200)){
												PopupUtil.closePopup();
												String info = jo.optString("info");
												if (!TextUtils.isEmpty(info)) {
													ToastUtil.showToast(info);
												}
												
											}else {
												if (listener != null) {
													listener.onSuccess(response);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onError(e.toString());
											}
										}
									}
								});

							}

							@Override
							public void onError(final VolleyError error) {
								CommonUtils.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										if (listener != null) {
											listener.onError(error.toString());
										}
									}
								});
							}
						}) {

					@Override
					protected Map<String, String> getParams() {
						return map;
					}

				};
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
				VolleyUtils.getInstance().addToRequestQueue(stringRequest);
			}
		}).start();
	}

	/**
	 * Sends object as a JSON body. Unlike the other request methods, the listener is called
	 * straight from the Volley callback rather than through CommonUtils.runOnUIThread.
	 */
	public void putJsonGetData(final String url, final JSONObject object) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JsonObjectRequest joRequest = new JsonObjectRequest(Method.POST,
						url, object, new Listener<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
								if (listener != null) {
									listener.onSuccess(response.toString());
								}
							}

							@Override
							public void onError(VolleyError error) {
								if (listener != null) {
									listener.onError(error.toString());
								}
							}
							
						});
				joRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
				VolleyUtils.getInstance().addToRequestQueue(joRequest);
			}
		}).start();
	}

	public void stopDownload() {
		// Has no effect if no download was started or the last one is no longer running.
		if (controller != null && controller.isDownloading()) {
			controller.discard();
		}
	}

	/**
	 * Saves url as name in the download folder under the disk cache directory. Every plain file
	 * already in that folder is deleted first, so each download replaces the previous ones;
	 * subfolders are kept.
	 */
	public void loadFileVolley(String url, String name) {
		File fileDir = new File(CommonUtils.getDiskCacheDir(),"download");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		// clear previously downloaded files
		File[] listFiles = fileDir.listFiles();
		for(File f : listFiles) {
			if (f.isFile()) {
				f.delete();
			}
		}


		final FileDownloader mDownloader = VolleyUtils.getInstance().getFileLoader();

		// The controller is kept so stopDownload() can discard this download. Call
		// setOnDownListener() first, because downListener is used without a null check.
		controller = mDownloader.add(fileDir.getAbsolutePath()+"/"+name, url,
				new Listener<Void>() {

					@Override
					public void onSuccess(Void response) {
						// The downloader's queue is cleared on success, error, cancel and finish
						// alike.
						mDownloader.clearAll();
						downListener.onSuccess("下载成功");
					}

					@Override
					public void onError(VolleyError error) {
						mDownloader.clearAll();
						downListener.onError(error.toString());
					}
					// Sizes are passed through unchanged, so a caller can show a percentage as
					// downloadedSize * 100 / fileSize; for example, 250 of 1000 gives 25.
					public void onProgressChange(long fileSize, long downloadedSize) {  
						downListener.onProgress(fileSize, downloadedSize);
	                }  
					@Override
					public void onCancel() {
						mDownloader.clearAll();
						super.onCancel();
						Log.e("UploadAty", "下载关闭");
					}

					@Override
					public void onFinish() {
						mDownloader.clearAll();
					}

					@Override
					public void onNetworking() {
						super.onNetworking();
						Log.e("UploadAty", "下载中");
					}

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						Log.e("UploadAty", "预加载");
					}

					@Override
					public void onRetry() {
						super.onRetry();
						Log.e("UploadAty", "重试");
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
						Log.e("UploadAty", "使用缓存");
					}

				});
	}
	
	/**
	 * Writes bitmap as a PNG to fileDir/imageName on a new thread, deleting any existing file of
	 * that name first. After a successful compress the bitmap is recycled, so the caller must not
	 * draw it afterwards.
	 */
	public void saveTo(final Bitmap bitmap,final String fileDir,final String imageName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File f = new File(fileDir,imageName);
				if (f.exists()) {
					f.delete();
				}
				try (FileOutputStream out = new FileOutputStream(f)) {
					// PNG is lossless, so Android ignores the quality value of 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					bitmap.recycle();
					final int saved;
					// The lock orders increments from concurrent saveTo threads. saved captures
					// this save's number, so the UI callback reports it even if another save
					// increments count before the callback runs.
					synchronized (HttpVolleyUtil.this) {
						saved = ++count;
					}
					CommonUtils.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onSuccess(saved + "");
						}
					});
				} catch (FileNotFoundException e) {
					
					// A FileNotFoundException, such as when fileDir does not exist, uses the
					// save-failed text. Other IOExceptions below use the download-failed text.
					// Both messages append the current count.
					CommonUtils.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onError(imageName + "保存失败,错误" + count);
						}
					});
					
					e.printStackTrace();
				} catch (IOException e) {
					
					CommonUtils.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onError(imageName + "下载失败,错误" + count);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
		
		    
		}
	
		
	
	
	/**
	 * Set this before calling any request method or saveTo. saveTo's callbacks use the listener
	 * without a null check.
	 */
	public void setOnHttpListener(OnHttpListener listener) {
		this.listener = listener;
	}

	public interface OnHttpListener {
		public void onSuccess(String response);
		public void onError(String error);
	}

	public void setOnDownListener(OnDownListener listener) {
		this.downListener = listener;
	}

	/**
	 * Success and error callbacks carry text messages. Progress carries the total size and the
	 * downloaded size, passed on unchanged.
	 */
	public interface OnDownListener {
		public void onSuccess(String response);
		public void onError(String error);
		public void onProgress(long fileSize,long downloadedSize);
	}
}
