/*
 * Binds a list of DetailObject snapshots to image cells of a RecyclerView and forwards taps to one
 * listener that the caller sets. The adapter keeps the caller's list itself, not a copy, so
 * changes to that list are what the grid draws next.
 */
package com.solrofen.mymoment.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.object.DetailObject;

import java.util.ArrayList;

/**
 * Grid cells of the snapshots; a tap is handed to the OnItemClickListener with its position.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    Activity act;
    ArrayList<DetailObject> arrDetail;
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int nPos);
    }

    public DetailAdapter(Activity act, ArrayList<DetailObject> arrDetail) {
        this.act = act;
        this.arrDetail = arrDetail;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.row_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int nPos) {
        holder.imgDetail.setImageBitmap(arrDetail.get(nPos).getBmp());
        // Each rebind replaces the click listener, so a recycled cell never keeps an old one.
        holder.imgDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time through getAdapterPosition, not the bound nPos,
                // so it follows items that moved after binding. It can be RecyclerView.NO_POSITION
                // while the cell is being removed.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the shared list; an empty list draws no cells.
        return arrDetail.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgDetail;

        ViewHolder(View view) {
            super(view);
            imgDetail = (ImageView) view.findViewById(R.id.img_Row_Detail);
        }
    }
}
