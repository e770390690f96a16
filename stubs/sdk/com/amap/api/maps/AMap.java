// Stand-in for the AMap SDK (com.amap.api.maps.AMap): a map renderer.
package com.amap.api.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that draws no map. It keeps its camera (centre and zoom, 3 to 20), its markers and its
 * listeners. Places and pixels are related by the Web Mercator projection of a world 256 × 2^zoom
 * pixels wide, centred on the map's view. The map is loaded once its view is first laid out. A
 * tap on a marker (a pin 40 dp wide and 40 dp tall standing on its place) goes to the marker
 * click listener; unless that takes it, the marker's info window opens above the pin, and a click
 * on the window goes to the info window click listener. A tap elsewhere closes the window.
 */
public class AMap {
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;
	private static final int TILE_SIZE = 256;
	private static final int PIN_DP = 40;

	/** Receives marker taps; true when it handled the tap. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	/** Gives the view of a marker's info window: the whole window, or else its contents. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapLoadedListener mapLoadedListener;
	private FrameLayout view;
	private boolean loaded;
	private View infoWindow;
	private Marker infoWindowMarker;
	private float downX, downY;

	AMap() {
	}

	/** The map's view, made once for its fragment. */
	View createView(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				placeInfoWindow();
				if (!loaded) {
					loaded = true;
					// Posted after the view's first layout, since no tiles are ever drawn here; in
					// the AMap SDK this callback waits until the map itself has been rendered.
					post(new Runnable() {
						public void run() {
							if (mapLoadedListener != null) {
								mapLoadedListener.onMapLoaded();
							}
						}
					});
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return touch(event);
			}
		};
		return view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/** Puts a marker on the map and returns it. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/** Moves the camera at once. */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			int[] size = viewSize();
			double west = worldX(update.bounds.southwest, TILE_SIZE);
			double east = worldX(update.bounds.northeast, TILE_SIZE);
			double north = worldY(update.bounds.northeast, TILE_SIZE);
			double south = worldY(update.bounds.southwest, TILE_SIZE);
			double scale = Math.min(Math.max(size[0] - 2 * update.padding, 1) / (east - west),
					Math.max(size[1] - 2 * update.padding, 1) / (south - north));
			zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
			target = fromWorld((west + east) / 2, (north + south) / 2, TILE_SIZE);
		} else {
			target = update.target;
			zoom = clampZoom(update.zoom);
		}
		if (view != null) {
			view.requestLayout();
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** Kept; the stand-in's markers cannot be dragged. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** Told once, when the map's view is first laid out. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	private static float clampZoom(float level) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
	}

	/** The view's size, or the screen's before the view is laid out. */
	private int[] viewSize() {
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			return new int[] { view.getWidth(), view.getHeight() };
		}
		DisplayMetrics screen = (view != null ? view.getResources() : Resources.getSystem())
				.getDisplayMetrics();
		return new int[] { screen.widthPixels, screen.heightPixels };
	}

	private static double worldX(LatLng p, double size) {
		return (p.longitude + 180) / 360 * size;
	}

	private static double worldY(LatLng p, double size) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	private static LatLng fromWorld(double x, double y, double size) {
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, x / size * 360 - 180);
	}

	/** Pixel of the place in the map's view. */
	private PointF toScreen(LatLng p) {
		double size = TILE_SIZE * Math.pow(2, zoom);
		int[] viewSize = viewSize();
		return new PointF((float) (worldX(p, size) - worldX(target, size) + viewSize[0] / 2.0),
				(float) (worldY(p, size) - worldY(target, size) + viewSize[1] / 2.0));
	}

	/**
	 * Only taps are recognised here: a drag or pinch never moves the camera, unlike the AMap SDK,
	 * where gestures pan and zoom the map.
	 */
	private boolean touch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				tap(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		float pin = PIN_DP * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			PointF at = toScreen(marker.getPosition());
			if (Math.abs(x - at.x) <= pin / 2 && y <= at.y && y >= at.y - pin) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
				return;
			}
		}
		hideInfoWindow();
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			if (marker.getTitle() == null) {
				return;
			}
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = window;
		infoWindowMarker = marker;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	/** Stands the open info window on top of its marker's pin. */
	private void placeInfoWindow() {
		if (infoWindow == null) {
			return;
		}
		PointF at = toScreen(infoWindowMarker.getPosition());
		int w = infoWindow.getMeasuredWidth();
		int h = infoWindow.getMeasuredHeight();
		int left = Math.round(at.x) - w / 2;
		int top = Math.round(at.y - PIN_DP * view.getResources().getDisplayMetrics().density) - h;
		infoWindow.layout(left, top, left + w, top + h);
	}
}
