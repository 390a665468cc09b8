/*
 * Resolves a Typeface for a font resource entry and stores each non-null result in a process-wide
 * cache keyed by package, family name, weight, resource id and style. A family entry first tries
 * an installed system family by name. If none is found, the font is loaded through FontCache,
 * either on the calling thread (optionally bounded by a timeout on the shared executor) or
 * asynchronously, where concurrent requests for the same key are queued onto one load. File
 * entries are built by IMPL, which the static initializer picks once from the SDK level.
 */
package app.typeface;

import worker.FontRequestCallback;
import worker.FontTask;

import font.FontEntry;
import font.FontFamilyEntry;
import font.FontCallback;
import font.FontFileEntry;

import binding.ActivityBinding;

import holder.CommentsActivityHolder;

import dispatch.ResultDispatcher;

import report.ErrorReporter;

import loader.FontLoadTask;
import loader.FontLoadResult;
import loader.FontCache;

import collection.CacheMap;

import app.listeners.UiTaskRunner;

import app.notify.FontResultRunnable;

import compat.TypefaceCompatImpl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceCompat
{
	public static final TypefaceCompatImpl IMPL;
	/**
	 * The first matching branch wins, so SDK 27 takes the >= 26 branch. On 24 or 25 the reflective
	 * implementation is used only if CacheTask.privateMethod was found; otherwise a warning is
	 * logged and the legacy implementation is used, as below 24.
	 */
	static
	{
		int i = Build.VERSION.SDK_INT;
		TypefaceCompatImpl impl;
		
		if (i >= 29) {
			impl = new WriteTask();
		} else if (i >= 28) {
			impl = new DonatorsCountLoader();
		} else if (i >= 26) {
			impl = new CacheTask2();
		} else if (i >= 24 && CacheTask.privateMethod != null) {
			impl = new CacheTask();
		} else {
			if (i >= 24) {
				Log.w("TypefaceCompatApi24Impl", "Unable to collect necessary private methods.Fallback to legacy implementation.");
			}
			impl = new CommentComparator();
		}
		
		IMPL = impl;
	}
	
	/**
	 * Filled at the end of createFromFontInfo for every non-null typeface, under keys from
	 * createCacheKey.
	 */
	public static final CacheMap cache = new CacheMap(16);
	
	/**
	 * Joins the parts with '-'; package "app", family "Lato", weight 400, id 42 and style 1 give
	 * "app-Lato-400-42-1", with the id in decimal.
	 */
	public static String createCacheKey(Resources resources, int id, String fontFamilyName, int weight, int style)
	{
		return resources.getResourcePackageName(id) + '-' + fontFamilyName + '-' + weight + '-' + id + '-' + style;
	}
	
	public static Typeface createFromFontInfo(
		Context context,
		FontEntry entry,
		Resources resources,
		int id,
		String fontFamilyName,
		int weight,
		int style,
		FontCallback fontCallback,
		boolean surviveConfigChanges)
	{
		Typeface typeface;
		
		if (entry instanceof FontFamilyEntry)
		{
			final FontFamilyEntry familyEntry = (FontFamilyEntry)entry;
			String systemFontFamilyName = familyEntry.systemFontFamilyName;
			// See if a font with the given name is already installed
			if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty())
			{
				typeface = Typeface.create(systemFontFamilyName, 0);
				// Typeface.create falls back to the default typeface for an unknown family name,
				// so a result equal to the default is treated as not installed.
				Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
				if (typeface == null || typeface.equals(defaultTypeface))
					typeface = null;
			}
			else
				typeface = null;
			
			if (typeface != null)
			{
				// Even on this synchronous success path the callback is posted to the main looper,
				// so it runs after this method has returned.
				if (fontCallback != null)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new UiTaskRunner(24, fontCallback, typeface));
				}
				return typeface;
			}
			
			boolean isBlockingFetch;
			int timeout;
			// When surviving configuration changes, fetchStrategy 0 means blocking with the
			// entry's timeout. Otherwise the fetch blocks only when there is no callback to
			// notify, and -1 means no time limit.
			if (surviveConfigChanges)
			{
				isBlockingFetch = familyEntry.fetchStrategy == 0;
				timeout = familyEntry.timeout;
			}
			else
			{
				isBlockingFetch = fontCallback == null;
				timeout = -1;
			}
			
			FontCallback fontCallback2 = fontCallback;
			Handler handler = new Handler(Looper.getMainLooper());
			CommentsActivityHolder callerCallback = new CommentsActivityHolder(8, false);
			callerCallback.callback = fontCallback2;
			
			ActivityBinding requestCallback = familyEntry.request;
			// Load results reach the caller's callback through callerCallback, posted on the
			// main-looper handler.
			ResultDispatcher requestCallback2 = new ResultDispatcher(9, callerCallback, handler, false);
			
			if (isBlockingFetch)
			{
				// The same identifier-plus-style key is used in both branches, so blocking and
				// asynchronous requests share cached fonts.
				String key = (String)requestCallback.identifier + "-" + style;
				typeface = (Typeface)FontCache.cache.get(key);
				if (typeface == null)
				{
					// With no timeout, the font is loaded directly on the calling thread.
					if (timeout == -1)
					{
						FontLoadResult result = FontCache.loadFont(key, context, requestCallback, style);
						requestCallback2.dispatch(result);
						typeface = result.typeface;
					}
					else
					{
						FontLoadTask task = new FontLoadTask(key, context, requestCallback, style, 0);
						try
						{
							Future future = FontCache.executor.submit(task);
							Object result;
							try
							{
								// A timeout is turned into InterruptedException so that it takes
								// the same failure path as an interrupt; an execution failure is
								// rethrown as RuntimeException and leaves this method.
								result = future.get(timeout, TimeUnit.MILLISECONDS);
							}
							catch (ExecutionException e)
							{
								throw new RuntimeException(e);
							}
							catch (TimeoutException e)
							{
								throw new InterruptedException("timeout");
							}
							FontLoadResult loadResult = (FontLoadResult)result;
							requestCallback2.dispatch(loadResult);
							typeface = loadResult.typeface;
						}
						catch (InterruptedException e)
						{
							// Interrupted or timed out: report the failure to the caller
							((Handler)requestCallback2.handler).post(new ErrorReporter(-3, 1, (CommentsActivityHolder)requestCallback2.callerCallback));
						}
					}
				}
				else
				{
					// On a cache hit the callback still gets the result by a post, and the
					// typeface is returned at once.
					handler.post(new FontResultRunnable(17, callerCallback, typeface));
				}
			}
			else
			{
				String key = (String)requestCallback.identifier + "-" + style;
				typeface = (Typeface)FontCache.cache.get(key);
				if (typeface == null)
				{
					FontRequestCallback reply = new FontRequestCallback(requestCallback2, 1);
					// The lock makes the check-and-put on pendingRequests atomic, so only the
					// first caller for a key starts a load. Later callers join its list and get
					// null back.
					synchronized (FontCache.lock)
					{
						ArrayList pending = (ArrayList)FontCache.pendingRequests.getOrDefault(key, null);
						if (pending != null)
						{
							// A request for this font is already running; its result is delivered to the new callback too
							pending.add(reply);
							return null;
						}
						ArrayList list = new ArrayList<>();
						list.add(reply);
						FontCache.pendingRequests.put(key, list);
					}
					FontLoadTask task = new FontLoadTask(key, context, requestCallback, style, 1);
					ThreadPoolExecutor executor = FontCache.executor;
					FontRequestCallback consumer = new FontRequestCallback(key, 2);
					// Results come back on the calling thread's looper if it has one, otherwise on
					// the main looper.
					Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
					FontTask fontTask = new FontTask();
					fontTask.callable = task;
					fontTask.consumer = consumer;
					fontTask.handler = replyHandler;
					executor.execute(fontTask);
				}
				else
				{
					handler.post(new FontResultRunnable(17, callerCallback, typeface));
				}
			}
		}
		else
		{
			// A failed file entry is reported through onFailed(-3) directly on the calling thread,
			// while a success is posted to the main looper.
			typeface = IMPL.createFromFileEntry(context, (FontFileEntry)entry, resources, style);
			if (fontCallback != null)
			{
				if (typeface != null)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new UiTaskRunner(24, fontCallback, typeface));
				}
				else
				{
					fontCallback.onFailed(-3);
				}
			}
		}
		
		// On an asynchronous cache miss the typeface is still null here, so nothing is cached and
		// null is returned.
		if (typeface != null)
		{
			cache.put(createCacheKey(resources, id, fontFamilyName, weight, style), typeface);
		}
		return typeface;
	}
}
