/*
 * Manages one cached image as two files on disk, the full image and a "_thumb" sibling, while
 * keeping only the thumbnail bitmap in memory. loadFromLocalStore reuses or rebuilds the thumbnail
 * from the disk image. loadFromProvider fetches a bitmap through the owning cache's provider and
 * writes both files. Both load paths recycle the full bitmap after use, so getImage decodes it
 * from disk again on each call.
 */
package com.cyvotra.android.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.cache.remote.RemoteCachePersistable;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.image.provider.ImageProviderResult;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.ui.SafeBitmapDrawable;
import com.cyvotra.android.util.ImageUtils;
import com.cyvotra.android.util.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an image and its optional thumbnail.
 */
public final class ImageCacheRef extends RemoteCachePersistable {
	private int thumbnailWidth = 100;
	private int thumbnailHeight = 100;
	
	private Bitmap thumbnail;
	private SafeBitmapDrawable thumbnailDrawable;
	
	private ImageCache cache;
	
	private Vector2D originalDimensions;

	/**
	 * Load the source image from disk if it exists and return it as a
	 * {@link SafeBitmapDrawable}
	 * 
	 * @param context Source context
	 * @return Null if no image exists, a SafeBitmapDrawable otherwise.
	 */
	public final SafeBitmapDrawable getImage (Context context) {
		// Decodes the full file anew on every call rather than reusing a bitmap held in memory.
		Bitmap image = loadImage(context);
		SafeBitmapDrawable imageDrawable = null;

		if (image != null)
			imageDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), image);

		return imageDrawable;
	}
	
	/**
	 * Get the image's thumbnail as a {@link SafeBitmapDrawable}.
	 * 
	 * @return Null if no thumbnail exists.
	 */
	public final SafeBitmapDrawable getThumbnail () {
		// Built lazily and reused until onRemove clears it or a load replaces the thumbnail.
		if ((thumbnailDrawable == null || thumbnailDrawable.getBitmap() != thumbnail) && thumbnail != null)
			thumbnailDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), thumbnail);

		return thumbnailDrawable;
	}
	
	private final Bitmap loadImage (Context context) {
		File imageFile = this.getFile(context);
		Bitmap image = null;
		
		// A missing file yields null; an IOException or OutOfMemoryError during decode goes to
		// ErrorHandler and also yields null, so callers never see the exception.
		if (imageFile.exists()) {
			try {
				LogSystem.getLogger().info("Loading image from disk");
				image = ImageUtils.load(imageFile);
				setOriginalDimensions(image);
			} catch (IOException e) {
				ErrorHandler.handleException(e);
			} catch (OutOfMemoryError e) {
				ErrorHandler.handleException(e);
			}
		}
		return image;
	}
	
	@Override
	public synchronized boolean save (Context context) throws Exception {		
		// Only the thumbnail is written here; the full image file is written by loadFromProvider
		// through saveImage.
		return saveThumbnail(context);
	}
	
	public File getThumbnailFile (Context context) {
		return new File(getFile(context).getAbsolutePath() + "_thumb"); 
	}
	
	private boolean saveThumbnail (Context context) throws IOException {		
		if (thumbnail != null) {			
			File thumbfile = getThumbnailFile(context);
			
			// An existing thumbnail file is never overwritten, and that case still returns true.
			if (!thumbfile.exists()) {
				OutputStream out = null;
	
				try {
					if (thumbnail != null) {
						out = new FileOutputStream(thumbfile);
						thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
					}
					else {
						LogSystem.getLogger().error("Thumbnail is null, but CANNOT BE!");
						return false;
					}
				} finally {
					if (out != null)
						out.close();
				}
			}
			return true;
		}
		
		return false;
		
	}
	
	private boolean saveImage (Context context, Bitmap image) throws IOException {	
		boolean saved = false;
		
		File file = getFile(context);
		
		// Returns true when the file already existed or was just written, and false only when it
		// was missing and image is null.
		if (!file.exists()) {
			if (image != null) {
				OutputStream out = null;
	
				try {
					out = new FileOutputStream(file);
					image.compress(Bitmap.CompressFormat.PNG, 90, out);
					saved = true;
				} finally {
					if (out != null)
						out.close();
				}
			}
		}
		else saved = true;
		
		return saved;
	}
	
	@Override
	public boolean isDataLoaded (Context context) {
		// Only the in-memory thumbnail counts as loaded data, since the full bitmap is recycled
		// after each load.
		return thumbnail != null && !thumbnail.isRecycled();
	}
	
	@Override
	public synchronized boolean onRemove(Context context, boolean destroy) {
		if (thumbnail != null) {
			thumbnail.recycle();
			thumbnail = null;
		}
		
		thumbnailDrawable = null;
		
		// With destroy false the thumbnail file stays on disk, so a later local load can reuse it
		// instead of rebuilding it.
		if (destroy) {
			File thumb = getThumbnailFile(context);
			
			if (thumb.exists())
				thumb.delete();
		}
		
		return super.onRemove(context, destroy);
	}
	
	@Override
	protected <T> int loadFromLocalStore (Context context, ICallback<T> callback) {
		int result = 0x01000011;
		
		File thumbFile = getThumbnailFile(context);
		
		try {
			// Loaded even when a thumbnail file exists, which also refreshes originalDimensions;
			// loadImage handles its own decode errors, so image is simply null on failure.
			Bitmap image = loadImage(context);
			
			try {
				if (thumbFile.exists())
					thumbnail = ImageUtils.load(thumbFile);
				else {
					// With neither a thumbnail file nor a readable full image, the result becomes
					// 0x10000001 and thumbnail is left unchanged.
					if (image == null) {
						result = 0x10000001;
					} else {
						thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
						saveThumbnail(context);
					}
				}
			} finally {
				// Recycled on every path so that only the thumbnail stays in memory.
				if (image != null)
					image.recycle();
			}
		} catch (IOException e) {
			result = 0x10000011;
			
			ErrorHandler.handleException(e);
		} catch (OutOfMemoryError e) {
			result = 0x10000010;
			
			ErrorHandler.handleException(e);
		}
		
		return result;
	}

	@Override
	protected <T> int loadFromProvider (Context context, ICallback<T> callback) {
		int retVal;
		
		// cache must already be set, by ImageCache.put or the factory, or this line throws
		// NullPointerException; a null provider returns 0x10000101 without fetching anything.
		if (cache.getImageProvider() != null) {
			LogSystem.getLogger().info("Loading image from provider");
			ImageProviderResult result = cache.getImageProvider().getData(context, this, callback);
			
			// The provider's code is returned unless saving fails below, which replaces it with
			// 0x10000011.
			retVal = result.getResult();
			
			if (result.getData() != null) {
				Bitmap image = null;
				
				try {
					image = result.getData();
					
					if (image != null) {
						setOriginalDimensions(image);
						
						try {
							// Writes the full image first so getImage and later local loads can
							// find it, then derives and stores the thumbnail at the configured
							// size.
							saveImage(context, image);
							thumbnail = ImageUtils.getAsThumbnail(image, getThumbnailWidth(), getThumbnailHeight());
							saveThumbnail(context);
						} catch (IOException e) {
							retVal = 0x10000011;
							
							ErrorHandler.handleException(e);
						}
					}
				}finally {
					if (image != null)
						image.recycle();
				}
			}
		}
		else retVal = 0x10000101;
		
		return retVal;
	}

	protected final void setCache (ImageCache cache) {
		this.cache = cache;
	}

	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}
	
	public final Vector2D getOriginalDimensions () {
		// Never returns null; before any successful load this is a freshly constructed Vector2D
		// with its default values.
		if (originalDimensions == null)
			originalDimensions = new Vector2D();
		
		return originalDimensions;
	}
	
	private final void setOriginalDimensions (Bitmap image) {
		if (image != null) {
			if (originalDimensions == null)
				originalDimensions = new Vector2D();
			
			originalDimensions.x = image.getWidth();
			originalDimensions.y = image.getHeight();
		}
	}
}
