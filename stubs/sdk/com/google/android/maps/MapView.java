// Stand-in for the Google Maps add-on (com.google.android.maps.MapView): a map renderer.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map view that draws no map. It keeps its centre and zoom level, draws its overlays, places
 * child views at the places their {@link LayoutParams} name, and hands taps to its overlays,
 * topmost first; a tap no overlay takes is a click on the view. Places and pixels are related
 * by the Web Mercator projection of a world 256 × 2^zoom pixels wide, centred on the view.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double size = worldSize();
			out.x = (int) Math.round(worldX(in, size) - worldX(center, size) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in, size) - worldY(center, size) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize();
			double wx = worldX(center, size) + x - getWidth() / 2.0;
			double wy = worldY(center, size) + y - getHeight() / 2.0;
			double lon = wx / size * 360 - 180;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	};

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean builtInZoomControls;
	private float downX, downY;

	/** From a layout file. */
	public MapView(Context context, AttributeSet attrs) {
		// Any Context is accepted here, while the add-on's MapView throws unless it is created
		// inside a MapActivity.
		super(context, attrs);
	}

	/** From code; the maps key is not needed. */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	/** Where a child view goes: its place and which of its points sits there. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/** The place; null puts the child at the centre of the view. */
		public GeoPoint point;
		/** Gravity flags naming the child's point that sits on the place. */
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapController getController() {
		return controller;
	}

	/** The live list of overlays, drawn and tapped in order. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stores the flag, so no zoom buttons appear, unlike the add-on, which shows them.
		builtInZoomControls = on;
	}

	/** There are no map tiles to load. */
	public void preLoad() {
	}

	GeoPoint getCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	/** Sets the zoom level, kept within 1 to 21, and returns it. */
	int setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	/** Width of the whole world in pixels at the given zoom level. */
	static double worldSize(int level) {
		return (double) TILE_SIZE * (1L << level);
	}

	private double worldSize() {
		return worldSize(zoom);
	}

	static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size;
	}

	static double worldY(GeoPoint p, double size) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					projection.toPixels(lp.point, at);
				} else {
					at.set(getWidth() / 2, getHeight() / 2);
				}
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					left = at.x - w / 2;
					break;
				case Gravity.RIGHT:
					left = at.x - w;
					break;
				default:
					left = at.x;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					top = at.y - h / 2;
					break;
				case Gravity.BOTTOM:
					top = at.y - h;
					break;
				default:
					top = at.y;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	/** Draws the overlays (shadow pass, then normal pass), then the child views. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return isClickable();
		}
		// Drags never pan the map here, unlike the add-on's MapView, which scrolls with the
		// finger.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						return true;
					}
				}
				performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
