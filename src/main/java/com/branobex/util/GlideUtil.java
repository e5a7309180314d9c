package com.branobex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branobex.R;

/**
 * 이미지 조회/표시를 위한 유틸
 */

public class GlideUtil {
	public static void draw(Context context, String url, Integer defaultImage, ImageView imageView) {
		draw(context, url, defaultImage, imageView, MODE.FIT_CENTER, null);
	}

	public static void draw(Context context, Object imagePath, ImageView imageView, RequestOptions requestOptions) {
		if(context == null || imagePath == null || imageView == null || requestOptions == null) {return;}

		Glide
				.with(context)
				.load(imagePath)
				.apply(requestOptions)
				.into(imageView);
	}

	public static void draw(Context context, String url, Integer defaultImage, ImageView imageView, RequestListener requestListener) {
		draw(context, url, defaultImage, imageView, MODE.FIT_CENTER, requestListener);
	}

	/**
	 * 디스크캐시전략 NONE 이고,  메모리 캐시 사용.
	 * 알파 지원을 위해 PNG 8비트 필요
	 * */
	public static RequestOptions getRequestOptions(MODE mode, Integer width, Integer height) {
		RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.NONE)      // diskCache
				.skipMemoryCache(false)                          //메모리 캐시 사용함.
				.format(DecodeFormat.PREFER_ARGB_8888)			// ARGB_8888 : 알파 지원을 위해 PNG 8비트 필요
		;

		// 모드
		if(mode != null) {
			switch (mode) {
				case FIT_CENTER:
					requestOptions = requestOptions.fitCenter();
					break;
				case CENTER_CROP:
					requestOptions = requestOptions.centerCrop();
					break;
				case CENTER_INSIDE:
					requestOptions = requestOptions.centerInside();
					break;
			}
		}

		// 리샘플링 크기
		if(width != null && height != null) {
			requestOptions = requestOptions.override(width, height);
		}

		// 기본 이미지
		Integer defaultImage = getDefaultNoImage();
		requestOptions = requestOptions.placeholder(defaultImage).error(defaultImage);

		return requestOptions;
	}

	public static void draw(Context context, Object imagePath, @Nullable RequestOptions options, SimpleTarget<Bitmap> bitTarget) {
		if(context == null || imagePath == null || bitTarget == null) {return;}

		RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();

		if(options != null) {
			requestBuilder = requestBuilder.apply(options);
		}

		requestBuilder
				.load(imagePath)
				.into(bitTarget);
	}

	public static void draw(Context context, Object imagePath, ImageView imageView) {
		if(context == null || imagePath == null || imageView == null) {return;}

		Integer defaultImage = getDefaultNoImage();


		/** 디스크캐시전략 ALL 이고,  메모리 캐시 사용.*/
		RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)      // diskCache
				.skipMemoryCache(false)                          //메모리 캐시 사용함.
				.format(DecodeFormat.PREFER_ARGB_8888)			// ARGB_8888 : 알파 지원을 위해 PNG 8비트 필요
				.error(defaultImage).placeholder(defaultImage);

		Glide
				.with(context)
				.load(imagePath)
				.apply(requestOptions)
				.into(imageView);
	}

	/**
	 * 동그라미 모양
	 * @param context       문맥
	 * @param imagePath     이미지 경로
	 * @param defaultImage  이미지 불러오기에 실패할 경우 기본 이미지
	 * @param imageView     이미지를 표시할 공간
	 */ 
	public static void drawCircle(Context context, Object imagePath, Integer defaultImage, ImageView imageView) {
		if(defaultImage == null) {defaultImage = R.drawable.profile_noimage;}
		RequestOptions requestOptions = new RequestOptions()
				.circleCrop()
				.placeholder(defaultImage).error(defaultImage)
				.diskCacheStrategy(DiskCacheStrategy.NONE)		// 디스크 캐시 사용 안함
				.format(DecodeFormat.PREFER_ARGB_8888)			// ARGB_8888 : 알파 지원을 위해 PNG 8비트 필요
				.skipMemoryCache(true);							// 메모리 캐시 사용 안함

		Glide.with(context).load(imagePath).apply(requestOptions).into(imageView);
	}

	public static void drawGif(Context context, Object imagePath, ImageView imageView, int loopCount) {
		if(context == null || imagePath == null || imageView == null) {return;}

		drawGif(context, imagePath, new SimpleTarget<GifDrawable>() {
			@Override
			public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
				resource.setLoopCount(loopCount);
				resource.start();
				LogUtil.log(GlideUtil.class, "drawGif, onResourceReady", "loopCount=" + loopCount);
				imageView.setImageDrawable(resource);
			}
		});
	}

	public static void drawGif(Context context, Object imagePath, SimpleTarget<GifDrawable> gifTarget) {
		if(context == null || imagePath == null || gifTarget == null) {return;}

		Integer defaultImage = getDefaultNoImage();

		/** 디스크캐시전략 ALL이고, 메모리 캐시 사용.*/
		RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)      // diskCache: 원본과 리샘플된 이미지 데이터를 캐시함.
				.skipMemoryCache(false)                          // 메모리 캐시 사용함.
				.format(DecodeFormat.PREFER_ARGB_8888)			// ARGB_8888 : 알파 지원을 위해 PNG 8비트 필요
				.error(defaultImage).placeholder(defaultImage);

		Glide
				.with(context)
				.asGif()
				.load(imagePath)
				.apply(requestOptions)
				.into(gifTarget);
	}

	public static void drawCenterCrop(Context context, String url, Integer defaultImage, ImageView imageView) {
		draw(context, url, defaultImage, imageView, MODE.CENTER_CROP, null);
	}

	/**	이미지를 표시 */
	private static void draw(Context context, Object imagePath, Integer defaultImage, ImageView imageView, MODE mode, RequestListener requestListener) {
		if(defaultImage == null) {
			defaultImage = getDefaultNoImage();
		}

		if(context == null || imagePath == null || imageView == null) {
			LogUtil.log(GlideUtil.class, "draw", "그리기 요청 무시");
			return;
		}

		/** 디스크캐시전략 ALL이고,  메모리 캐시 사용.*/
		RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)      // diskCache
				.skipMemoryCache(false)                          //메모리 캐시 사용함.
				.format(DecodeFormat.PREFER_ARGB_8888)			// ARGB_8888 : 알파 지원을 위해 PNG 8비트 필요
				.error(defaultImage).placeholder(defaultImage);

		// mode 설정
		switch (mode) {
			case FIT_CENTER:
				requestOptions = requestOptions.fitCenter();
				break;
			case CENTER_CROP:
				requestOptions = requestOptions.centerCrop();
				break;
			case CENTER_INSIDE:
				requestOptions = requestOptions.centerInside();
				break;
		}

		RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imagePath);

		if(requestListener != null) {
			requestBuilder = requestBuilder.listener(requestListener);
		}

		requestBuilder
				.apply(requestOptions).into(imageView);
	}


	/** 기본 이미지 */
	private static int getDefaultNoImage() {
		return R.drawable.no_image;
	}

	/** 이미지 표시 모드 */
	public enum MODE {
		FIT_CENTER, CENTER_CROP, CENTER_INSIDE
	}
}
