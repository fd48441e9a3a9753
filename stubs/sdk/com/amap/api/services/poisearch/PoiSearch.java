package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
// Searches the places of places.json by the query (and bound), one page (from 0) per call; the result
// comes on the main looper with result code 0.
public class PoiSearch {

    public static class Query {
        final String query;
        final String ctgr;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Filters and pages on the calling thread and only posts the callback, unlike AMap's
     * PoiSearch, which sends the query to its server in the background.
     */
    public void searchPOIAsyn() {
        List<PoiItem> all = PlaceData.search(mQuery.query, mQuery.ctgr, mQuery.city,
                mBound == null ? null : mBound.center, mBound == null ? 0 : mBound.radius);
        int from = Math.min(all.size(), mQuery.pageNum * mQuery.pageSize);
        final PoiResult result = new PoiResult(mQuery,
                new ArrayList<>(all.subList(from, Math.min(all.size(), from + mQuery.pageSize))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, 0);
                }
            }
        });
    }
}
