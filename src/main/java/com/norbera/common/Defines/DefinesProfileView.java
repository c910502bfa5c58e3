/*
 * Builds and fills a profile card with a nine-patch background, a square portrait, a spinner or
 * monogram placeholder, an optional small badge, and name, title and subtitle text. The setters
 * only store values in fields. BuildView creates the view tree and gives each part a fixed id,
 * then BuildViewFromTags finds those ids and copies the stored fields in, so set values before
 * building or call ReuseView or Refresh afterwards. Portraits load through
 * DefinesImageView.BuildImageView with this object as the download handler. Download results come
 * back through the DownloadLibraryHandler methods, which update iconIv and notify
 * DefinesProfileViewHandler.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Util.EPUtility;

public class DefinesProfileView extends DefinesImageView implements
		DownloadLibraryHandler {

	/**
	 * First and last names are kept separately from name so the monogram view can build initials
	 * from them.
	 */
	private String first = "";
	private String last = "";

	private String name = "";
	private String title = "";
	private String subTitle = "";

	private ImageView iconIv = null;
	private ImageView iconIv2 = null;
	private LinearLayout horLayout = null;
	private String iconImg = "";
	private String iconImgFg = "";
	private TextView nameTv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;

	private DownloadLibrary imageLibrary = null;
	private String url = "";
	/**
	 * Filled by BuildIconImageView, so it stays 0 until the first icon build.
	 */
	private int defaultSpeakerImgRes = 0;
	private String defaultSpeakerImgStr = "";

	private DefinesProfileViewHandler handler = null;
	private boolean bMonogram = false;
	private ScaleType scaleType = ScaleType.CENTER_CROP;

	private ProgressBar progressBar = null;
	private boolean bProgVisible = false;

	private static final int BG_IMG_VIEW = 100;
	static final int ICON_IMG_VIEW = 101;
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TITLE_TEXT_VIEW = 103;
	private static final int ORG_TEXT_VIEW = 104;
	private static final int ICON_IMG_FG_VIEW = 105;

	/**
	 * 101 * 100 = 10100, which keeps the monogram id clear of the 100 to 105 range used by the
	 * other parts.
	 */
	private static final int MONOGRAM_VIEW = ICON_IMG_VIEW * 100;

	public DefinesProfileView(Context context, DefinesProfileViewHandler aHandler) {
		super(context, null);
		handler = aHandler;

		// Shared image library that decides whether a portrait URL is already stored locally.
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

		// The default portrait depends on the background: "default_speaker" on white, otherwise
		// the "_w" variant. Color.parseColor throws IllegalArgumentException if the configured
		// colour string cannot be parsed.
		defaultSpeakerImgStr = "default_speaker_w";
		if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.WHITE) {
			defaultSpeakerImgStr = "default_speaker";
		}
	}

	/**
	 * Display name is joined then trimmed by SetName, so first "" and last "Lee" gives "Lee". Here
	 * first and last are stored as given, without the trimming SetFirstName and SetLastName apply.
	 */
	public void SetParameters(String infirst, String inlast, String title, String org) {
		first = infirst;
		last = inlast;
		SetName(infirst + " " + inlast);
		SetTitle(title);
		SetSubTitle(org);
	}

	public void SetMonogram(boolean val) {
		bMonogram = val;
	}

	protected String GetCellBackground() {
		return "profile_1";
	}

	/**
	 * Every text setter trims its input, so passing null throws NullPointerException.
	 */
	public void SetName(String inName) {
		name = inName.trim();
	}

	public void SetFirstName(String inFirst) {
		first = inFirst.trim();
	}

	public void SetLastName(String inLast) {
		last = inLast.trim();
	}

	public void SetTitle(String inTitle) {
		title = inTitle.trim();
	}

	public void SetSubTitle(String inSubTitle) {
		subTitle = inSubTitle.trim();
	}

	public void SetIconImage(String inIconImg) {
		iconImg = inIconImg;
	}

	/**
	 * Safe to call before BuildView: only the flag is stored, and BuildView applies it once the
	 * widgets exist. The spinner and portrait always have opposite visibility.
	 */
	public void SetProgressVisible(boolean visible) {
		bProgVisible = visible;
		if (bProgVisible) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (iconIv != null) {
				iconIv.setVisibility(View.GONE);
			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (iconIv != null) {
				iconIv.setVisibility(View.VISIBLE);
			}
		}
	}

	public void SetForegroundDrawable(String inFg) {
		iconImgFg = inFg;
	}

	/**
	 * Finds an icon added by AddMiniIcon through its tag. Hiding uses INVISIBLE, so the icon keeps
	 * its space in the row, unlike the GONE used when AddMiniIcon starts it hidden.
	 */
	public static void SetMiniIcon(View v, boolean val, String name) {
		ImageView iv = (ImageView) v.findViewWithTag(name);

		if (iv != null) {
			if (val) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Appends an 18dp square icon to the row, with 3dp right padding as spacing. The tag lets
	 * SetMiniIcon find it later.
	 */
	public ImageView AddMiniIcon(Context context, LinearLayout layout,
			String imageName, String name, boolean visible) {
		ImageView iv = new ImageView(context);

		iv.setBackgroundColor(Color.CYAN);
		iv.setTag(name);

		if (visible) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

		int pad3 = EPUtility.DP(3);
		int rectHeight = EPUtility.DP(3 * 6);

		iv.setLayoutParams(new LayoutParams(rectHeight, rectHeight));
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setPadding(0, 0, pad3, 0);

		iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));

		layout.addView(iv);

		return iv;
	}

	/**
	 * Records img in url so the download callbacks can match an arriving URL against the one this
	 * view asked for. The default resource is looked up again on every call.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iv,
			String img) {
		url = img;

		iv.setBackgroundColor(Color.TRANSPARENT);

		defaultSpeakerImgRes = ApplicationData.GetDrawableResource(
				defaultSpeakerImgStr, context);

		DefinesImageView definesImageView = new DefinesImageView();

		// If the build fails, the failure is only logged, and only in debug builds; the view keeps
		// whatever image it already had.
		if (!definesImageView.BuildImageView(context, img, iv, storeImages,
				defaultSpeakerImgRes, null, this, false)) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("DefinesSpeakerView", "BuildIconImageView:" +
									"BuildImageView Failed " + img);
			}
		}

		return iv;
	}

	protected ImageView CreateIconImage(Context context, String img) {
		ImageView iv = new ImageView(context);
		BuildIconImageView(context, iv, img);
		return iv;
	}

	/**
	 * Each part is found by id and skipped when absent, so this also works on trees without
	 * optional parts such as the badge.
	 */
	public View BuildViewFromTags(Context context, View v) {
		ImageView iv = (ImageView) v.findViewById(DefinesProfileView.BG_IMG_VIEW);
		if (iv != null) {
			int resID = ApplicationData.GetDrawableResource(
					GetCellBackground(), context);
			iv.setImageResource(resID);
		}

		iv = (ImageView) v.findViewById(DefinesProfileView.ICON_IMG_VIEW);

		// In monogram mode the portrait is shown only when the library already holds the image
		// locally. Otherwise a download is queued and initials are shown in its place.
		if (bMonogram) {
			// Fetches the library again instead of relying on the field, which Destroy may have
			// cleared.
			imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
			DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
			if ((item != null) && (item.GetLocal())) {
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);

					try {
						// Before the first BuildIconImageView call this passes 0, because
						// defaultSpeakerImgRes is set inside that call.
						iv.setImageResource(defaultSpeakerImgRes);
						BuildIconImageView(context, iv, iconImg);
					} catch (OutOfMemoryError err) {
						if (ApplicationData.EP_DEBUG) {
							Log.e("DefinesSpeakerView", "OutOfMemoryError: "
									+ err.getLocalizedMessage());
						}
					} catch (Exception err) {
						if (ApplicationData.EP_DEBUG) {
							Log.e("DefinesSpeakerView", "Exception: "
									+ err.getLocalizedMessage());
						}
					}

				}

				View mv = v.findViewById(DefinesProfileView.MONOGRAM_VIEW);
				if (mv != null) {
					mv.setVisibility(View.GONE);
				}
			} else {
				// An empty icon name is never queued, and the card then keeps showing initials.
				if (iconImg.length() > 0) {
					imageLibrary.AddItem(iconImg);
				}

				View mv = v.findViewById(DefinesProfileView.MONOGRAM_VIEW);
				if (mv != null) {
					DefinesMonogramView monogramView = new DefinesMonogramView(context);
					monogramView.SetName(first, last);
					// Writes the initials into the placeholder that BuildView created hidden.
					monogramView.BuildViewFromTags(mv);

				}

				if (iv != null) {
					iv.setVisibility(View.GONE);
				}
			}
		} else {
			if (iv != null) {
				try {
					iv.setImageResource(defaultSpeakerImgRes);
					BuildIconImageView(context, iv, iconImg);
				} catch (OutOfMemoryError err) {
					if (ApplicationData.EP_DEBUG) {
						Log.e("DefinesSpeakerView", "OutOfMemoryError: "
								+ err.getLocalizedMessage());
					}
				} catch (Exception err) {
					if (ApplicationData.EP_DEBUG) {
						Log.e("DefinesSpeakerView", "Exception: "
								+ err.getLocalizedMessage());
					}
				}

			}
		}

		// This view exists only if SetForegroundDrawable set a non-empty name before BuildView;
		// the bitmap is read from the assets "images/" folder.
		ImageView iv3 = (ImageView) v
				.findViewById(DefinesProfileView.ICON_IMG_FG_VIEW);
		if (iv3 != null) {
			try {
				iv3.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/" + iconImgFg,
												context));
			} catch (OutOfMemoryError err) {
				if (ApplicationData.EP_DEBUG) {
					Log.e("DefinesSpeakerView", "OutOfMemoryError: "
						+ err.getLocalizedMessage());
				}
			} catch (Exception err) {
				if (ApplicationData.EP_DEBUG) {
					Log.e("DefinesSpeakerView", "Exception: "
								+ err.getLocalizedMessage());
				}
			}
		}

		TextView tv = (TextView) v.findViewById(DefinesProfileView.NAME_TEXT_VIEW);
		if (tv != null) {
			tv.setText(name);
		}

		tv = (TextView) v.findViewById(DefinesProfileView.TITLE_TEXT_VIEW);
		if (tv != null) {
			tv.setText(title);
		}

		tv = (TextView) v.findViewById(DefinesProfileView.ORG_TEXT_VIEW);
		if (tv != null) {
			tv.setText(subTitle);
		}

		return v;
	}

	@Override
	public View BuildView(Context context) {
		// All sizes are converted from dp to pixels. The card is 175dp tall and the portrait is
		// 95dp square.
		int pad10 = EPUtility.DP(10);
		int pad20 = EPUtility.DP(20);
		int pad30 = EPUtility.DP(30);
		int pad40 = EPUtility.DP(40);
		int pad50 = EPUtility.DP(50);
		int pad60 = EPUtility.DP(60);
		int rectHeight = EPUtility.DP(95);
		int relHeight = EPUtility.DP(175);

		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, relHeight));
		Resources res = context.getResources();
		int resID = ApplicationData.GetResourceByName("bg_profile", "drawable",
				context);
		if (resID != 0) {
			Bitmap bmp = BitmapFactory.decodeResource(res, resID);

			// A bitmap decoded from a resource keeps its nine-patch chunk only when the resource
			// is a .9 image. Otherwise the check fails and a toast reports the error instead of
			// setting a background.
			byte[] chunk = bmp.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				NinePatchDrawable drawable = new NinePatchDrawable(bmp, chunk,
						new Rect(), null);
				relLayout.setBackgroundDrawable(drawable);
			} else {
				Toast.makeText(
						context,
						"Resource Error, not nine-patch: bg_profile",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(
					context,
					"Resource Error, unable to find resource: bg_profile",
					Toast.LENGTH_SHORT).show();
		}

		// The row is also kept in horLayout, which ReuseView returns without the background or
		// badge around it.
		LinearLayout linLayout = horLayout = new LinearLayout(context);
		linLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		relLayout.addView(linLayout);

		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		// 50dp left and 40dp top padding push the portrait column in from the card edge.
		innerLayout.setPadding(pad50, pad40, 0, 0);
		innerLayout.setBackgroundColor(Color.TRANSPARENT);
		innerLayout.setGravity(Gravity.CENTER);

		// The spinner, portrait and monogram share one column, and the visibility calls below
		// leave at most one of them showing.
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		innerLayout.addView(progressBar);

		iconIv = new ImageView(context);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(rectHeight, rectHeight));
		iconIv.setId(DefinesProfileView.ICON_IMG_VIEW);
		iconIv.setScaleType(scaleType);
		// A tap on the portrait is forwarded to the handler.
		iconIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.OnDefinesProfileImageClick();
			}
		});
		innerLayout.addView(iconIv);

		SetProgressVisible(bProgVisible);

		DefinesMonogramView monogramView = new DefinesMonogramView(context);
		View v = monogramView.BuildView(context);
		v.setId(DefinesProfileView.MONOGRAM_VIEW);
		v.setVisibility(View.GONE);
		innerLayout.addView(v);

		linLayout.addView(innerLayout);

		// The badge column is a 175dp square whose gravity puts the 30dp badge at its bottom
		// right. Horizontally it spans 175 - 20 - 30 = 125dp to 145dp, ending where the portrait
		// ends (50 + 95 = 145dp).
		if (!iconImgFg.equals("")) {
			LinearLayout innerLayout2 = new LinearLayout(context);
			innerLayout2.setLayoutParams(new LayoutParams(relHeight, relHeight));
			innerLayout2.setPadding(0, 0, pad20, pad10);
			innerLayout2.setBackgroundColor(Color.TRANSPARENT);
			innerLayout2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

			iconIv2 = new ImageView(context);
			iconIv2.setLayoutParams(new LinearLayout.LayoutParams(pad30, pad30));
			iconIv2.setScaleType(ScaleType.FIT_CENTER);
			iconIv2.setId(DefinesProfileView.ICON_IMG_FG_VIEW);
			innerLayout2.addView(iconIv2);

			relLayout.addView(innerLayout2);
		}

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		// 20dp left padding separates the text from the portrait column, and 60dp top padding sets
		// where the name begins.
		verLayout.setPadding(pad20, pad60, 0, 0);
		linLayout.addView(verLayout);

		nameTv = new TextView(context);
		nameTv.setTextSize(20.0f);
		nameTv.setTextColor(Color.parseColor(
					ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		nameTv.setText(name);
		nameTv.setId(DefinesProfileView.NAME_TEXT_VIEW);
		nameTv.setBackgroundColor(0);
		nameTv.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verLayout.addView(nameTv);

		titleTv = new TextView(context);
		titleTv.setPadding(pad20, pad10, 0, pad10);
		titleTv.setTextSize(14.0f);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(title);
		titleTv.setId(DefinesProfileView.TITLE_TEXT_VIEW);
		titleTv.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verLayout.addView(titleTv);

		subtitleTv = new TextView(context);
		subtitleTv.setPadding(pad20, pad10, 0, pad10);
		subtitleTv.setTextSize(14.0f);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(DefinesProfileView.ORG_TEXT_VIEW);
		subtitleTv.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verLayout.addView(subtitleTv);

		// Fills the new tree from the stored fields, so this path and a rebuild from existing tags
		// share the same code.
		return BuildViewFromTags(context, relLayout);
	}

	/**
	 * Layers three slices into one drawable: the first fills the whole area, the middle is inset
	 * by the width of the middle slice and the display width, and the last starts at the right
	 * divide. The context must be an Activity, otherwise the cast throws ClassCastException.
	 */
	public Drawable GetProfileBackground(Context context) {
		int drawableResources[] = new int[3];

		drawableResources[0] = ApplicationData.GetDrawableResource("profile_1",
				context);
		drawableResources[1] = ApplicationData.GetDrawableResource("profile_2",
				context);
		drawableResources[2] = ApplicationData.GetDrawableResource("profile_3",
				context);

		Resources r = context.getResources();

		Drawable[] drawables = new Drawable[3];

		for (int i = 0; i < drawables.length; ++i) {
			drawables[i] = r.getDrawable(drawableResources[i]);
		}

		LayerDrawable layerDrawable = new LayerDrawable(drawables);

		layerDrawable.setLayerInset(0, 0, 0, 0, 0);

		int leftDivide = drawables[1].getIntrinsicWidth();

		Activity a = (Activity) context;
		Display thisDisplay = a.getWindowManager().getDefaultDisplay();

		// The right divide is the display width minus the right slice's own width, so the right
		// slice is drawn at its natural width against the screen edge.
		int rightDivide = thisDisplay.getWidth()
				- drawables[2].getIntrinsicWidth();

		layerDrawable.setLayerInset(1, leftDivide, 0, rightDivide, 0);
		layerDrawable.setLayerInset(2, rightDivide, 0, 0, 0);

		return layerDrawable;
	}

	/**
	 * Refreshes an already built card in place. It needs BuildView to have run and Destroy not to
	 * have run, because the text views are used without null checks.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);

		return horLayout;
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String newUrl) {

		DefinesImageView.DownloadLibraryUpdate(url, newUrl, iconIv, imageLibrary, this);

		if (handler != null) {
			handler.OnDefinesProfileViewUpdate(newUrl);
		}
	}

	/**
	 * The static helper gets the default resource so it can fall back to the default portrait; the
	 * handler then hears of the failure.
	 */
	public void DownloadLibraryUpdateFailed(String newUrl) {

		DefinesImageView.DownloadLibraryUpdateFailed(url, newUrl, iconIv, 
															defaultSpeakerImgRes, 
															imageLibrary, this);

		if (handler != null) {
			handler.OnDefinesProfileViewUpdateFailed(newUrl);
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}

	/**
	 * Drops widget and library references. After this, Refresh does nothing for the portrait,
	 * while ReuseView would fail.
	 */
	public void Destroy() {
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
	}

	@Override
	public void SetScaleType(ScaleType aScaleType) {
		scaleType = aScaleType;
	}

	/**
	 * Resets the portrait to the default image before reloading it, so a slow or failed load never
	 * leaves a stale photo showing. The badge is reloaded from assets.
	 */
	public void Refresh() {
		if (iconIv != null) {
			iconIv.setImageResource(defaultSpeakerImgRes);
			BuildIconImageView(context, iconIv, iconImg);
		}
		if (iconIv2 != null) {
			iconIv2.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/" + iconImgFg, context));
		}
	}
}
