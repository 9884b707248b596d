/*
 * Lets the user choose a crop region of an image and returns the path of the cropped PNG and its
 * aspect to the caller. The picture is drawn in imageView through imageMatrix, while a
 * CropImageView of the same size, holding only a transparent bitmap, draws the crop frame on top.
 * A TouchPointView overlay forwards touches to that frame, whose listener pans and zooms the
 * matrix and, when a gesture ends, shifts the image back under the frame. Each gesture start and
 * each aspect change pushes the matrix, crop rect and aspect button id onto the shared
 * CropOperations history, and the listener set in onCreate applies an entry handed back by undo.
 * On done, the frame is mapped through the inverse matrix into fractions of the displayed image,
 * and that region is decoded from the source, saved and returned.
 */
package com.velnoza.logomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.crop.CropOperations;
import com.velnoza.logomaker.bean.CropOperate;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.TouchPointView;
import com.edmodo.cropper.CropImageView;
import com.prilaren.googleanalysis.EventTracker;
import com.luck.picture.lib.PictureSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class CropActivity extends AppCompatActivity {
	@BindView(R.id.imageView)
	MyImageView imageView;
	@BindView(R.id.ivDone)
	ImageView ivDone;
	@BindView(R.id.cropImageView)
	CropImageView cropImageView;
	@BindView(R.id.container)
	RelativeLayout   container;
	@BindView(R.id.ivScaleFree)
	ImageView        ivScaleFree;
	@BindView(R.id.ivScaleOriginal)
	ImageView        ivScaleOriginal;
	@BindView(R.id.ivScale11)
	ImageView        ivScale11;
	@BindView(R.id.ivScale12)
	ImageView        ivScale12;
	@BindView(R.id.ivScale21)
	ImageView        ivScale21;
	@BindView(R.id.ivScale23)
	ImageView        ivScale23;
	@BindView(R.id.ivScale32)
	ImageView        ivScale32;
	@BindView(R.id.ivScale34)
	ImageView        ivScale34;
	@BindView(R.id.ivScale45)
	ImageView        ivScale45;
	@BindView(R.id.ivScale43)
	ImageView        ivScale43;
	@BindView(R.id.ivScale54)
	ImageView        ivScale54;
	@BindView(R.id.ivScale169)
	ImageView        ivScale169;
	@BindView(R.id.ivScale916)
	ImageView        ivScale916;
	@BindView(R.id.cropDebugHint)
	TextView         cropDebugHint;
	@BindView(R.id.ivUndo)
	ImageView        ivUndo;
	@BindView(R.id.ivBack)
	ImageView        ivBack;

	/**
	 * Set only on Android Q and later, where the extra is parsed as a content Uri; otherwise the
	 * image is read from imagePath as a file.
	 */
	private Uri        imageUri;
	private String     imagePath;
	private Bitmap     cropBitmap;

	/**
	 * Width divided by height of the decoded bitmap, used to fit the image into the container.
	 */
	private float bitmapAspect;

	/**
	 * View id of the selected ratio button; it is stored in undo entries and turned back into a
	 * view with findViewById.
	 */
	private int                                 selectedAspect;
	List<ImageView>                             ivs               = new ArrayList<>();
	/**
	 * Pan and zoom applied to imageView, in view pixels; its inverse maps crop-frame coordinates
	 * back onto the displayed image.
	 */
	private Matrix                              imageMatrix = new Matrix();
	private boolean fixedAspectRatio = false;
	/**
	 * Running zoom factor that onImageScale keeps at 1 or more; adjustMatrix uses it to turn
	 * image-space overshoot back into screen pixels.
	 */
	private float  liveMatrixScale    = 1f;
	private float[] pos               = new float[2];
	private float[] values            = new float[9];
	TouchPointView           touchPointView;
	@BindView(R.id.mainContainer)
	RelativeLayout mainContainer;
	/**
	 * Hold the decoded size at first, then setupImage replaces them with the fitted display size,
	 * which the original ratio and the crop bounds use.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	@BindView(R.id.scrollView)
	HorizontalScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		ButterKnife.bind(this);
		imagePath = getIntent().getStringExtra("imagePath");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			imageUri = Uri.parse(imagePath);
		}
		EventTracker.logLocationEvent("功能使用_导入icon_进入裁剪页", "2.2.5");
		// Overlay that forwards all touches to the crop view
		touchPointView = new TouchPointView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return cropImageView.onTouchEvent(event);
			}
		};
		// Delayed so the layout has run and container has a real width and height when setupImage
		// sizes the views.
		cropImageView.postDelayed(this::setupImage, 32);
		// The crop history is a static shared undo history, so it is cleared on entry and again in
		// onDestroy to keep one screen's steps from leaking into the next.
		CropOperations.instance.clear();
		ivs.add(ivScaleFree);
		ivs.add(ivScaleOriginal);
		ivs.add(ivScale11);
		ivs.add(ivScale12);
		ivs.add(ivScale21);
		ivs.add(ivScale23);
		ivs.add(ivScale32);
		ivs.add(ivScale34);
		ivs.add(ivScale43);
		ivs.add(ivScale45);
		ivs.add(ivScale54);
		ivs.add(ivScale916);
		ivs.add(ivScale169);
		// restoreAspect rather than selectAspect, so the starting free ratio adds no undo entry.
		restoreAspect(ivScaleFree);
		CropOperations.instance.listener = new CropOperations.OperateListener() {
			@Override
			public void onUndo(CropOperate operate) {
				// restoreAspect is used here because selectAspect would push a new entry while an
				// undo is being applied.
				if (selectedAspect != operate.aspectId) {
					ImageView view = findViewById(operate.aspectId);
					restoreAspect(view);
				}
				cropImageView.setCropRect(operate.croppedRect);
				imageMatrix.set(operate.matrix);
				imageMatrix.getValues(values);
				// Re-derives the zoom factor from the restored matrix so later zoom clamping and
				// adjustMatrix use the restored scale.
				liveMatrixScale = values[Matrix.MSCALE_X];
				imageView.setImageMatrix(imageMatrix);
			}
		};
		cropImageView.cropListener = new CropImageView.OnCropListener() {
			@Override
			public void onImageMove(float dx, float dy) {
				// Crop rect relative to the crop view's bitmap area, as fractions, for the debug
				// text only.
				RectF cropped = cropImageView.getCroppedRect();
				RectF bitmapArea = cropImageView.getBitmapRect();
				float left = cropped.left - bitmapArea.left;
				float top = cropped.top - bitmapArea.top;
				RectF area = new RectF(left, top, left + cropped.width(), top + cropped.height());
				CropRatios.Bounds bounds = new CropRatios.Bounds(area.left / bitmapArea.width(),
						area.top / bitmapArea.height(),
						area.width() / bitmapArea.width(),
						area.height() / bitmapArea.height());
				cropDebugHint.setText(bounds.toString() + " * " + area.toShortString() + " * " +
						bounds.toString());
				// The frame stays put and the picture moves by the drag delta; onCropEnd later
				// pulls it back if an edge shows inside the frame.
				imageMatrix.postTranslate(dx, dy);
				imageView.setImageMatrix(imageMatrix);
			}

			@Override
			public void onCropStart() {
				if (!fixedAspectRatio) {
					cropImageView.fixAspectRatio = false;
				}
				RectF cropped = cropImageView.getCroppedRect();
				RectF bitmapArea = cropImageView.getBitmapRect();
				// Every gesture records, as it starts, the matrix, crop rect and aspect so undo can
				// restore all three together.
				CropOperations.instance.pushCropAt(imageMatrix, cropped, selectedAspect);
				float left = cropped.left - bitmapArea.left;
				float top = cropped.top - bitmapArea.top;
				RectF area = new RectF(left, top, left + cropped.width(), top + cropped.height());
				CropRatios.Bounds bounds = new CropRatios.Bounds(area.left / bitmapArea.width(),
						area.top / bitmapArea.height(),
						area.width() / bitmapArea.width(),
						area.height() / bitmapArea.height());
				cropDebugHint.setText(bounds.toString() + " * " + area.toShortString() + " * " +
						bounds.toString());
			}


			@Override
			public void onCropEnd() {
				// Runs after every gesture, and after every ratio change through the apply
				// methods, so the frame never ends on empty area.
				adjustMatrix();
				imageView.setImageMatrix(imageMatrix);
			}

			@Override
			public void onImageScale(float scale, PointF focusPoint) {
				// Zoom never goes below 1: a pinch-out at scale 1 is dropped at once.
				if (liveMatrixScale == 1f && scale < 1f) return;
				liveMatrixScale = liveMatrixScale * scale;
				// Overshoot below 1 resets the matrix scale to exactly 1 around the origin; for
				// example a scale of 1.5 pinched by 0.5 gives 0.75, so the matrix is scaled by
				// 1/1.5.
				if (liveMatrixScale < 1f) {
					liveMatrixScale = 1f;
					imageMatrix.getValues(values);
					imageMatrix.postScale(1f / values[Matrix.MSCALE_X], 1f / values[Matrix.MSCALE_X]);
				} else {
					imageMatrix.postScale(scale, scale, focusPoint.x, focusPoint.y);
					imageView.setImageMatrix(imageMatrix);
				}
			}
		};
	}

	/**
	 * Decodes a sampled copy of the image, fits it into the container, and gives the crop view a
	 * transparent bitmap of the same size.
	 */
	private void setupImage() {
		// Guards against the delayed call arriving once the bound views are gone.
		if (container == null) {
			return;
		}
		if (imageUri != null) {
			cropBitmap = BitmapUtils.decodeSampledUri(imageUri);
		} else {
			cropBitmap = BitmapUtils.decodeSampledFile(imagePath);
		}

		if (cropBitmap == null) {
			finish();
			return;
		}

		bitmapWidth = cropBitmap.getWidth();
		bitmapHeight = cropBitmap.getHeight();


		// The overlay covers the whole container so touches outside the image still reach the crop
		// frame.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
		container.addView(touchPointView, params);

		int maxw;
		int maxh;

		bitmapAspect = 1.f * bitmapWidth / bitmapHeight;
		RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		maxw = container.getWidth() - DisplayUtil.dipToPx(40f);
		maxh = container.getHeight() - DisplayUtil.dipToPx(60f);
		// Fits the image inside the container minus 40dp across and 60dp down, keeping its aspect.
		// At 3x density in a 1080×1500 container the bounds are 960×1320; a 2000×1000 image
		// (aspect 2) is width-bound, so it shows at 960×480.
		if (1.f * maxw / maxh > bitmapAspect) {
			iparams.height = maxh;
			iparams.width = (int) (1.f * maxh * bitmapAspect);
		} else {
			iparams.width = maxw;
			iparams.height = (int) (1.f * maxw / bitmapAspect);
		}
		// The margins add up to the 40dp and 60dp taken off above, so the image stays inside the
		// container.
		iparams.setMargins(DisplayUtil.dipToPx(20f), DisplayUtil.dipToPx(30f), DisplayUtil.dipToPx(20f), DisplayUtil.dipToPx(30f));
		// From here on these hold the display size, not the source size; crop fractions are taken
		// against this size.
		bitmapWidth = iparams.width;
		bitmapHeight = iparams.height;
		imageView.setLayoutParams(iparams);
		cropImageView.setLayoutParams(iparams);
		cropBitmap = ImageUtil.zoomImage(cropBitmap, bitmapWidth, bitmapHeight);
		// A container that is not yet laid out gives zero or negative sizes, and creating a bitmap
		// with them would throw.
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			return;
		}
		Bitmap retBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		cropImageView.setImageBitmap(retBitmap);
		imageView.setImageBitmap(cropBitmap);
	}

	/**
	 * Pulls the image back under the crop frame. Each corner of the frame is mapped into image
	 * coordinates; if one lies outside 0 to the view size, the matrix moves by that overshoot
	 * times the zoom. For example, at zoom 2 with the image's left edge at x=150 and the frame's
	 * left at 100, the corner maps to -25, so the image moves 50px left and its edge lands on 100.
	 */
	private void adjustMatrix() {
		RectF rect = cropImageView.getCroppedRect();

		Log.e("CropActivity", "adjustMatrix: " + rect);
		Log.e("CropActivity", "adjustMatrix: " + imageMatrix);
		// Each corner is mapped with the matrix as already shifted by the corners before it.
		pos = getPosInBitmap(rect.left, rect.top);
		if (pos[0] < 0) {
			imageMatrix.postTranslate(pos[0] * liveMatrixScale, 0);
		}
		if (pos[1] < 0) {
			imageMatrix.postTranslate(0, pos[1] * liveMatrixScale);
		}
		pos = getPosInBitmap(rect.left, rect.bottom);
		if (pos[0] < 0) {
			imageMatrix.postTranslate(pos[0] * liveMatrixScale, 0);
		}
		if (pos[1] > imageView.getHeight()) {
			imageMatrix.postTranslate(0, (pos[1] - imageView.getHeight()) * liveMatrixScale);
		}
		pos = getPosInBitmap(rect.right, rect.top);
		if (pos[0] > imageView.getWidth()) {
			imageMatrix.postTranslate((pos[0] - imageView.getWidth()) * liveMatrixScale, 0);
		}
		if (pos[1] < 0) {
			imageMatrix.postTranslate(0, pos[1] * liveMatrixScale);
		}
		pos = getPosInBitmap(rect.right, rect.bottom);
		if (pos[0] > imageView.getWidth()) {
			imageMatrix.postTranslate((pos[0] - imageView.getWidth()) * liveMatrixScale, 0);
		}
		if (pos[1] > imageView.getHeight()) {
			imageMatrix.postTranslate(0, (pos[1] - imageView.getHeight()) * liveMatrixScale);
		}
	}

	/**
	 * Maps two frame corners through the inverse of imageMatrix into displayed-image coordinates.
	 */
	public RectF mapRectToBitmap(float left, float top, float right, float bottom) {
		float[] dst1 = new float[2];
		float[] dst2 = new float[2];

		Matrix matrix = new Matrix();
		imageMatrix.invert(matrix);
		matrix.mapPoints(dst1, new float[]{left, top});
		matrix.mapPoints(dst2, new float[]{right, bottom});

		return new RectF(dst1[0], dst1[1], dst2[0], dst2[1]);
	}

	/**
	 * Returns a new two-element array holding the point in displayed-image coordinates.
	 */
	public float[] getPosInBitmap(float left, float top) {
		float[] dst1 = new float[2];

		Matrix matrix = new Matrix();
		imageMatrix.invert(matrix);
		matrix.mapPoints(dst1, new float[]{left, top});

		Log.e("CropActivity", "getPosInBitmap: " + dst1[0] + " " + dst1[1]);

		return dst1;
	}

	/**
	 * Applies the ratio chosen by the user and records the previous state for undo.
	 */
	private void selectAspect(ImageView view) {
		for (int i = 0; i < ivs.size(); i++) {
			ivs.get(i).setImageBitmap(null);
		}
		// Pushed before selectedAspect changes, so the entry keeps the old ratio and undo can
		// return to it.
		CropOperations.instance.pushCropAt(imageMatrix, cropImageView.getCroppedRect(), selectedAspect);
		selectedAspect = view.getId();
		view.setImageResource(R.drawable.clip_selected);
		if (view == ivScaleFree) {
			cropImageView.setFixedAspectRatio(false);
			fixedAspectRatio = false;
			ThreadUtil.runAsyncDelayed(this::applyFreeCrop, 50);
		} else if (view == ivScaleOriginal) {
			fixedAspectRatio = true;
			cropImageView.setFixedAspectRatio(true);
			// The original ratio is the fitted display size, which keeps the source's
			// width-to-height ratio.
			cropImageView.setAspectRatio(bitmapWidth, bitmapHeight);
			ThreadUtil.runAsyncDelayed(this::applyOriginalCrop, 50);
		} else {
			fixedAspectRatio = true;
			int i = ivs.indexOf(view);
			cropImageView.setFixedAspectRatio(true);
			// ivs and the ratio arrays share one order; ivScale34 sits at index 7, giving 3:4.
			cropImageView.setAspectRatio(aspectWidths[i], aspectHeights[i]);
			ThreadUtil.runAsyncDelayed(this::applyFixedCrop, 50);
		}
	}

	/**
	 * Each apply method reruns the end-of-gesture fit once the crop view has resized its frame to
	 * the new ratio.
	 */
	private void applyFreeCrop() {
		cropImageView.cropListener.onCropEnd();
	}

	private void applyOriginalCrop() {
		cropImageView.cropListener.onCropEnd();
	}

	private void applyFixedCrop() {
		cropImageView.cropListener.onCropEnd();
	}

	/**
	 * Same ratio setup as selectAspect, but writes the crop view's fields directly and pushes no
	 * undo entry.
	 */
	private void restoreAspect(ImageView view) {
		for (int i = 0; i < ivs.size(); i++) {
			ivs.get(i).setImageBitmap(null);
		}
		selectedAspect = view.getId();
		view.setImageResource(R.drawable.clip_selected);
		if (view == ivScaleFree) {
			cropImageView.fixAspectRatio = false;
			fixedAspectRatio = false;
		} else if (view == ivScaleOriginal) {
			fixedAspectRatio = true;
			cropImageView.fixAspectRatio = true;
			cropImageView.aspectRatioX = bitmapWidth;
			cropImageView.aspectRatioY = bitmapHeight;
		} else {
			fixedAspectRatio = true;
			int i = ivs.indexOf(view);
			cropImageView.fixAspectRatio = true;
			cropImageView.aspectRatioX = aspectWidths[i];
			cropImageView.aspectRatioY = aspectHeights[i];
		}
	}

	/**
	 * Back returns RESULT_CANCELED; undo goes through the shared history, and the listener set in
	 * onCreate applies the entry it hands back.
	 */
	@OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivDone, R.id.ivScaleFree, R.id.ivScaleOriginal,
			R.id.ivScale12, R.id.ivScale21, R.id.ivScale23, R.id.ivScale32,
			R.id.ivScale34, R.id.ivScale45, R.id.ivScale43, R.id.ivScale54,
			R.id.ivScale169, R.id.ivScale916, R.id.ivScale11})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				setResult(Activity.RESULT_CANCELED);
				this.finish();
				break;
			case R.id.ivDone:
				onDoneClicked();
				break;
			case R.id.ivUndo:
				CropOperations.instance.undo();
				break;
			case R.id.ivScaleFree:
				selectAspect(ivScaleFree);
				break;
			case R.id.ivScaleOriginal:
				selectAspect(ivScaleOriginal);
				break;
			case R.id.ivScale11:
				selectAspect(ivScale11);
				break;
			case R.id.ivScale12:
				selectAspect(ivScale12);
				break;
			case R.id.ivScale21:
				selectAspect(ivScale21);
				break;
			case R.id.ivScale23:
				selectAspect(ivScale23);
				break;
			case R.id.ivScale32:
				selectAspect(ivScale32);
				break;
			case R.id.ivScale34:
				selectAspect(ivScale34);
				break;
			case R.id.ivScale45:
				selectAspect(ivScale45);
				break;
			case R.id.ivScale43:
				selectAspect(ivScale43);
				break;
			case R.id.ivScale54:
				selectAspect(ivScale54);
				break;
			case R.id.ivScale916:
				selectAspect(ivScale916);
				break;
			case R.id.ivScale169:
				selectAspect(ivScale169);
				break;
		}
	}

	/**
	 * The crop and the file write are handed to ThreadUtil.runAsync.
	 */
	private void onDoneClicked() {
		EventTracker.logLocationEvent("功能使用_导入icon_应用", "2.2.5");
		ThreadUtil.runAsync(this::cropAndSave);
	}

	/**
	 * Turns the crop frame into fractions of the displayed image and decodes just that region from
	 * the source. For example, with a 960×480 display and the frame mapped to (240,120)-(720,360),
	 * the bounds are (0.25, 0.25, 0.5, 0.5) and the aspect is 480/240 = 2.
	 */
	private void cropAndSave() {
		RectF rect = cropImageView.getCroppedRect();
		// Inverse mapping removes pan and zoom, so the rect is in displayed-image pixels at scale
		// 1.
		RectF croppedRect = mapRectToBitmap(rect.left, rect.top, rect.right, rect.bottom);
		float aspect = croppedRect.width() / croppedRect.height();
		CropRatios.Bounds bounds = new CropRatios.Bounds(
				croppedRect.left / bitmapWidth,
				croppedRect.top / bitmapHeight,
				croppedRect.width() / bitmapWidth,
				croppedRect.height() / bitmapHeight
		);
		Bitmap bitmap;
		if (imageUri != null) {
			bitmap = BitmapUtils.decodeCroppedUri(imageUri, bitmapWidth, bitmapHeight, bounds);
		} else {
			bitmap = BitmapUtils.decodeCroppedFile(imagePath, bitmapWidth, bitmapHeight, bounds);
		}
		// With no bitmap there is no result, and the activity stays open.
		if (bitmap == null) {
			return;
		}
		final String path = FileUtil.createTempImagePath();
		if (!bitmap.isRecycled()) {
			ImageUtil.savePng(bitmap, path);
			bitmap.recycle();
			// The result is set on the main thread, after the PNG has been written and the bitmap
			// freed.
			ThreadUtil.runOnMain(() -> returnResult(path, aspect));
		}
	}

	/**
	 * The caller gets the saved file path and the crop's width-to-height ratio.
	 */
	private void returnResult(String path, float aspect) {
		Intent intent = new Intent(this, PictureSelectorActivity.class);
		intent.putExtra("imagePath", path);
		intent.putExtra("aspect", aspect);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	// Ratio parts per aspect button, indexed in the same order as ivs
	int[]            aspectWidths  = new int[]{1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 9, 16};
	int[]            aspectHeights = new int[]{1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 4, 16, 9};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view lets go of the bitmap before it is recycled, so it never draws a recycled one.
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		if (cropBitmap != null && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
		}
		CropOperations.instance.clear();
	}
}
