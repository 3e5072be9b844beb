package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import app.sticker.adapter.ColorPickerAdapter;
import app.editor.analytics.Analytics;
import app.editor.frame.data.FrameData;
import app.editor.frame.sticker.FrameSticker;
import app.editor.frame.sticker.Material;
import app.editor.frame.sticker.PreviewHost;
import app.editor.frame.sticker.StickerView;
import app.fragment.EffectFragment;
import app.fragment.FilterFragment2;
import app.editor.save.SaveHelper;
import app.editor.text.panel.TextTool;
import app.editor.util.ColorPalette;
import app.editor.util.FileUtils;
import app.editor.util.LoadingDialog;
import i.a.a.a.a.a_2;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {
	public static final int[] tabIconsNormal;
	public static final int[] tabIconsSelected;
	public ViewFlipper viewFlipper;
	public Animation slideInAnimation;
	public Animation fadeOutAnimation;
	public Animation fadeInAnimation;
	public Animation slideOutAnimation;
	public int defaultMargin = 5;
	public int defaultColumns = 3;
	public EditorCanvasView canvasView;
	public CircleSizePaint brushSizePaint;
	public TextView sizeCountText;
	public TextView hardnessCountText;
	public SeekBar hardnessSeekBar;
	public SeekBar sizeSeekBar2;
	public SeekBar blurSeekBar2;
	public SeekBar opacitySeekBar;
	public RelativeLayout blendPanel;
	public StickerView stickerView;
	public SeekBar focalHorizontalSeekBar;
	public SeekBar sizeSeekBar;
	public SeekBar blurSeekBar;
	public SeekBar motionBlurDistanceSeekBar;
	public RelativeLayout maskPanel;
	public ColorPickerAdapter colorStickerListener;
	public ImageButton redrawCutButton;
	public ImageButton brushButton;
	public ImageButton eraserButton;
	public LinearLayout redrawLayout;
	public LinearLayout blurModeButton;
	public LinearLayout eraserModeButton;
	public ImageButton backButton;
	public RelativeLayout eraserLayout;
	public FrameLayout stickerEditContainer;
	public FrameLayout bottomFrameContainer;
	public LinearLayout blendToolsLayout;
	public LinearLayout alphaPanel;
	public LinearLayout blurLayout;
	public LinearLayout bottomSubPanel;
	public LinearLayout bannerLayout;
	public FrameSticker frameSticker;
	public FilterFragment2 blurFragment;
	public FrameLayout stickerContainer;
	public LoadingDialog loadingDialog;
	public Button[] toolButtons;
	public int currentTool;
	public boolean confirmBeforeSave = true;
	public c.m.a.c_2 activityRef = this;
	public RelativeLayout editorLayout;
	public Bitmap sourceBitmap;
	public ImageView backFrameView;
	public boolean isEditable = true;
	public boolean hasFrames;
	public String[] assetFrameNames;
	public List<Material> frameOverlays = new ArrayList<>();
	public List<Material> currentOverlayItems = new ArrayList<>();
	public a_2 thumbLoader;
	public TextTool pipFragment;
	public Context appContext = this;
	public int bitmapMode = 2;
	public a_2 adManager;
	public int alphaValue = 255;
	public RecyclerView frameOverlayRecycler;
	public int pipContainerId = R.id.pip_text_view_fragment_container;
	public boolean frameOverlayHidden;
	public EffectFragment effectManager;
	public FrameData frameData;
	public int editMode;
	public boolean stickerEditMode = false;

	/**
	 * -1 means no tab is highlighted. selectTab resets a previous button only when this is 0 or
	 * more.
	 */
	public int selectedTabIndex = -1;

	/**
	 * -1 means no sticker is selected.
	 */
	public int selectedStickerIndex = -1;
	public boolean effectApplied = false;

	public void myClickHandler(View view) {
		// Stickers are deselected on every click, including clicks that only rotate or flip.
		removeActiveSticker(false);
		if (stickerView != null) {
			stickerView.setViewSelected(false);
		}
		int id = view.getId();

		// Pressing the button of the tool that is already open falls through to the end and closes
		// the panel, so each tool button toggles its panel. Tools that set currentTool to -1 never
		// match here, so pressing them again reopens instead of closing.
		if (currentTool != id) {
			if (id == R.id.button_frame_overlay) {
				showPanel(0);
				currentTool = id;
				return;

			} else if (id == R.id.button_overlay) {
				showPanel(8);
				currentTool = id;
				return;

			} else if (id == R.id.button_pip_sticker) {
				setPreviewBitmaps(0, null, null);
				showPanel(3);
				currentTool = id;
				Analytics.logEvent(this, "Frame-Sticker");
				canvasView.prepareForStickers();
				return;

			} else if (id == R.id.button_pip_text) {
				showPanel(9);
				if (pipFragment != null) {
					pipFragment.show(activityRef, stickerContainer, pipContainerId);
				}
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Text");
				return;

			} else if (id == R.id.button_pip_adj) {
				showPanel(9);
				applyEditedBitmap();
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Adjustment");
				return;

			} else if (id == R.id.button_pip) {
				showPanel(1);
				currentTool = id;
				Analytics.logEvent(this, "Frame-FrameBtn");
				return;

			} else if (id == R.id.button_save_pip_image) {
				// Without confirmation, any pending effect is dropped, so this press saves
				// directly instead of first leaving effect mode.
				if (!confirmBeforeSave) {
					effectApplied = false;
				}

				// With an effect pending, the first press only commits the effect and restores the
				// editor. A later press does the actual save.
				if (effectApplied) {
					canvasView.endEffectMode();
					effectApplied = false;
					removeOverlayViews();
					onBlurToggle(true);
				} else {
					SaveHelper.save(this, defaultColumns);
				}
				return;

			} else if (id == R.id.button_cancel_pip_image) {
				if (!confirmBeforeSave) {
					effectApplied = false;
				}
				// With an effect pending, cancel leaves effect mode and resets the editor rather
				// than asking whether to discard the whole image.
				if (effectApplied) {
					canvasView.endEffectMode();
					resetEditor();
				} else {
					showDiscardDialog();
				}
				return;

			} else if (id == R.id.button_pip_layout) {
				showPanel(2);
				currentTool = id;
				Analytics.logEvent(this, "Frame-Tool");
				return;

			} else if (id == R.id.button_straighten_rotate_left) {
				// Rotate and flip act on the canvas directly and leave currentTool alone. The open
				// panel stays open, and repeated presses keep rotating.
				canvasView.setScaleMatrix(3);
				return;

			} else if (id == R.id.button_straighten_rotate_right) {
				canvasView.setScaleMatrix(2);
				return;

			} else if (id == R.id.button_straighten_flip_horizontal) {
				canvasView.setScaleMatrix(5);
				return;

			} else if (id == R.id.button_straighten_flip_vertical) {
				canvasView.setScaleMatrix(4);
				return;

			} else if (id == R.id.button_pip_crop) {
				showPanel(9);
				setupCropFragment();
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Crop");
				return;

			} else if (id == R.id.button_pip_blur) {
				showBlurEffect();
				return;

			} else if (id == R.id.button_pip_brush) {
				setupBrushFragment();
				return;

			} else if (id == R.id.button_pip_blender) {
				showPanel(4);
				currentTool = id;
				return;

			} else if (id == R.id.btn_sticker_shop) {
				openShop(2311);
				return;

			} else if (id == R.id.button_pip_cut) {
				showPanel(9);
				currentTool = -1;
				pickImage(9);
				return;

			} else if (id == R.id.button_pip_dispersion) {
				showPanel(9);
				currentTool = -1;
				return;

			} else if (id == R.id.button_pip_motion) {
				showMotionBlurFragment();
				return;

			} else if (id == R.id.button_pip_watermark) {
				showPanel(6);
				currentTool = id;
				return;

			} else if (id == R.id.button_pip_pip) {
				showPipFragment();
				return;

			} else if (id == R.id.button_pip_glitch) {
				showGlitchFragment();
				return;

			} else if (id == R.id.button_pip_color) {
				showColorSplashEffect();
				return;

			} else if (id == R.id.button_pip_blur_effect) {
				showEffectFragment();
				return;

			} else if (id == R.id.btn_sticker_echo) {
				showEchoBlurFragment();
				return;

			} else {
				// Any other button is handled by the filter fragment while it is attached
				if (blurFragment != null && blurFragment.h0()) {
					blurFragment.myClickHandler(view);
				}
				return;
			}
		}
		// Reached only when the open tool's button is pressed again: hide the panel and forget the
		// tool.
		showPanel(9);
		currentTool = -1;
	}

	/**
	 * The frame button and list are shown only when frames exist, either among the assets or in
	 * the "/f/" directory.
	 */
	public final void loadFrameOverlays() {
		backFrameView = findViewById(R.id.back_frame1);
		Button frameButton = findViewById(R.id.button_frame_overlay);
		if (frameOverlayHidden) {
			frameButton.setVisibility(View.GONE);
			return;
		}
		frameOverlays = loadFrameAssets();
		File frameDir = FileUtils.getDirectory(this, "/f/", "");
		File[] frameFiles = frameDir != null ? frameDir.listFiles() : null;
		// A missing directory, an unlistable one (listFiles returning null) or an empty one all
		// count as no external frames.
		boolean hasExternalFrames = frameFiles != null && frameFiles.length > 0;
		hasFrames = frameOverlays.size() > 0 || hasExternalFrames;

		if (hasFrames) {
			frameButton.setVisibility(View.VISIBLE);
			// The frame and blender buttons are never both shown; the blender is hidden whenever
			// frames exist.
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			backFrameView.setOnClickListener(v -> setupOverlayList(loadFrameAssets(), true));
			// With a single asset folder, the folder list is skipped: its frames are listed
			// directly and the back button is hidden. This reads assetFrameNames[0], so that array
			// must not be empty here.
			if (frameOverlays.size() == 1) {
				backFrameView.setVisibility(View.GONE);
				currentOverlayItems = loadFrameFolder(assetFrameNames[0]);
				setupOverlayList(currentOverlayItems, false);
			} else {
				setupOverlayList(frameOverlays, true);
			}
		}
	}

	public void showPanel(int index) {
		// Calls made before initPanelAnimations has found the flipper are ignored.
		if (viewFlipper == null) {
			return;
		}
		// Each branch returns early when the requested child is already shown, so the animation
		// does not replay. The tab highlight is still refreshed. Indices outside 0 to 9 are
		// ignored.
		int currentDisplayedChild = viewFlipper.getDisplayedChild();
		if (index == 0) {
			selectTab(0);
			if (currentDisplayedChild == 0) {
				return;
			}
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(0);
			return;
		} else if (index == 1) {
			selectTab(1);
			if (currentDisplayedChild == 1) {
				return;
			}
			if (currentDisplayedChild == 0) {
				setFlipAnimations(fadeInAnimation, fadeOutAnimation);
				viewFlipper.setDisplayedChild(1);
				return;
			}
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(1);
			return;
		} else if (index == 2) {
			selectTab(2);
			if (currentDisplayedChild == 2) {
				return;
			}
			// Opening from the empty panel 9 slides, while switching between tool panels fades.
			// Panel 1 reverses this and fades only when coming from panel 0. Panels 0 and 8 always
			// slide.
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(2);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(2);
			return;
		} else if (index == 3) {
			selectTab(3);
			if (currentDisplayedChild == 3) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(3);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(3);
			return;
		} else if (index == 4) {
			selectTab(4);
			if (currentDisplayedChild == 4) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(4);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(4);
			return;
		} else if (index == 5) {
			selectTab(5);
			if (currentDisplayedChild == 5) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(5);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(5);
			return;
		} else if (index == 6) {
			selectTab(6);
			if (currentDisplayedChild == 6) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(6);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(6);
			return;
		} else if (index == 7) {
			selectTab(7);
			if (currentDisplayedChild == 7) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(7);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(7);
			return;
		} else if (index == 8) {
			selectTab(8);
			if (currentDisplayedChild == 8) {
				return;
			}
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(8);
			return;
		} else if (index == 9) {
			// Panel 9 holds no tool, so no tab stays highlighted.
			selectTab(-1);
			if (currentDisplayedChild == 9) {
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(9);
			return;
		} else {
			return;
		}
	}

	public final void selectTab(int tabIndex) {
		// Tool buttons are looked up on first use.
		if (toolButtons == null) {
			findToolButtons();
		}
		// The previous button gets its normal icon and title colour back before the new one is
		// highlighted, so at most one tab looks selected.
		int prevIndex = selectedTabIndex;
		if (prevIndex >= 0) {
			Button prevButton = toolButtons[prevIndex];
			Drawable prevIcon = ContextCompat.getDrawable(this, tabIconsNormal[prevIndex]);
			prevButton.setCompoundDrawablesWithIntrinsicBounds(null, prevIcon, null, null);
			prevButton.setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
		}
		// The bound is checked against the icon table only, so toolButtons must have at least as
		// many entries as tabIconsSelected. A value of -1 just clears the old highlight and
		// records that no tab is selected.
		if (tabIndex >= 0 && tabIndex < tabIconsSelected.length) {
			Button newButton = toolButtons[tabIndex];
			Drawable newIcon = ContextCompat.getDrawable(this, tabIconsSelected[tabIndex]);
			newButton.setCompoundDrawablesWithIntrinsicBounds(null, newIcon, null, null);
			newButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		selectedTabIndex = tabIndex;
	}

	public final void initMotionBlurControls() {
		maskPanel = findViewById(R.id.ll_sticker_edit_motion_blur);
		eraserLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);
		motionBlurDistanceSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
		// The four bars share one listener, which must tell them apart by the SeekBar it receives.
		motionBlurDistanceSeekBar.setOnSeekBarChangeListener(o0);
		blurSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
		blurSeekBar.setOnSeekBarChangeListener(o0);
		focalHorizontalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
		focalHorizontalSeekBar.setOnSeekBarChangeListener(o0);
		sizeSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
		sizeSeekBar.setOnSeekBarChangeListener(o0);
	}

	public final void initStickerEditViews() {
		stickerEditContainer = findViewById(R.id.fl_sticker_edit);
		bottomFrameContainer = findViewById(R.id.fl_eraser_sticker);
		bannerLayout = findViewById(R.id.ll_sticker_edit_option);
		blendPanel = findViewById(R.id.ll_sticker_edit_eraser);
		alphaPanel = findViewById(R.id.ll_sticker_edit_transparent);
		bottomSubPanel = findViewById(R.id.ll_sticker_skew);
		blurLayout = findViewById(R.id.ll_sticker_edit_blur);
		blendToolsLayout = findViewById(R.id.ll_sticker_hair_color);
		sizeCountText = findViewById(R.id.tvSizeCount);
		hardnessCountText = findViewById(R.id.tvHardnessCount);
		sizeSeekBar2 = findViewById(R.id.seekbar_size_cut);
		hardnessSeekBar = findViewById(R.id.seekbar_hardness_cut);
		// The cut brush starts at size 25 and hardness 75.
		sizeSeekBar2.setProgress(25);
		hardnessSeekBar.setProgress(75);
		opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
		blurSeekBar2 = findViewById(R.id.seekbar_sticker_blur);
		brushSizePaint = findViewById(R.id.circleSize);
		brushSizePaint.setShow(false);
		backButton = findViewById(R.id.btnBackEraser);
		eraserModeButton = findViewById(R.id.layout_eraser);
		redrawLayout = findViewById(R.id.layout_redraw);
		blurModeButton = findViewById(R.id.layout_zoom);
		brushButton = findViewById(R.id.btn_zoom_cut);
		eraserButton = findViewById(R.id.btn_eraser_cut);
		// The eraser is the mode selected when the panel first opens.
		eraserButton.setSelected(true);
		redrawCutButton = findViewById(R.id.btn_redraw_cut);
		setupSeekBars();
		setupControlButtons();
		FileUtils.styleSeekBar(this, opacitySeekBar);
	}

	public final void initPanelAnimations() {
		canvasView = new EditorCanvasView(this);
		// -2 is WRAP_CONTENT, and rule 13 with -1 is CENTER_IN_PARENT set to true. The canvas
		// keeps its own size and is centred in editorLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(13, -1);
		editorLayout.addView(canvasView, params);
		viewFlipper = findViewById(R.id.pip_view_flipper);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
	}

	public final void initHairColorView() {
		adManager = new a_2(this);
		thumbLoader = new a_2(this);
		if (isEditable) {
			// The blend helper call on sourceBitmap runs on its own thread, so it does not block
			// the UI thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					// The flag is cleared only after a bitmap has been handed over. A call made
					// while sourceBitmap is null leaves it true, so a later call runs the work
					// again.
					if (sourceBitmap != null) {
						FrameEditorActivity.getBlendHelper(FrameEditorActivity.this).b(sourceBitmap);
						isEditable = false;
					}
				}
			};
			thread.start();
		}
		RecyclerView recyclerView = findViewById(R.id.rcv_frame_hair_color);
		colorStickerListener = new ColorPickerAdapter(this, recyclerView, ColorPalette.colors);
		colorStickerListener.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
			@Override
			public void onColorPicked(int color) {
				getSelectedView(FrameEditorActivity.this).setColorBitmap(applyColorFilter(getSelectedView(FrameEditorActivity.this).originalBitmap, color));
			}

			@Override
			public void onColorSelected(int index, int value) {
				getSelectedView(FrameEditorActivity.this).setColorStickerIndex(index);
				// The adapter's index is one-based here. Index 1 selects ColorPalette.colors[0],
				// and index 0 would fall outside the array.
				int colorValue = ColorPalette.colors[index - 1];
				getSelectedView(FrameEditorActivity.this).setColorBitmap(applyColorFilter(getSelectedView(FrameEditorActivity.this).originalBitmap, colorValue));
			}
		});
		// With clipping off, items may draw into the padding and past their own bounds.
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);
		// 0 is HORIZONTAL, so the colour swatches scroll sideways.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
		recyclerView.setAdapter(colorStickerListener);
	}

	public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View view, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
				@Override
				public void onTouchUp(f.c.a.d.d.h.a_2 sticker) {
					// The matrix is applied once, when the touch ends, not on every move of the
					// drag.
					sticker.a(getTransformMatrix());
				}
			});
		}

		@Override
		public void onChildViewRemoved(View view, View child) {
		}
	}

	/**
	 * Asks the media scanner to index a saved file. The scan starts only after the connection
	 * reports connected, and the connection is closed once the scan completes.
	 */
	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScannerConnection scanner;
		public String filePath;
		public String mimeType;

		public MediaScanClient(Context context, File file, String str) {
			filePath = file.getAbsolutePath();
			scanner = new MediaScannerConnection(context, this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String str, Uri uri) {
			scanner.disconnect();
		}
	}

}
