/*
 * Binds CertificateData items to row_certificate rows and routes three tap targets per row to one
 * listener given at construction. All three targets share one click handler and report the same
 * position, so the listener tells them apart by the View it receives. The list is held by
 * reference; refresh must be called after the caller changes it.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CertificateData;

import java.util.ArrayList;

/**
 * Certificate rows (title, issue date, view button); taps on the row (R.id.ll_certificate), the
 * overflow icon (R.id.iv_overflow) and the view button (R.id.btn_view) are reported with the
 * tapped view.
 */
public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.ViewHolder> {
    public static final String TAG = CertificateAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public Activity activity;
    public ArrayList<CertificateData> certificates;
    public OnItemClickListener listener;

    public CertificateAdapter(Activity activity, ArrayList<CertificateData> certificates, OnItemClickListener listener) {
        this.activity = activity;
        this.certificates = certificates;
        this.listener = listener;
    }

    public void refresh() {
        // Redraws every row; no per-item change is tracked.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_certificate, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            CertificateData certificate = certificates.get(position);
            holder.title.setText(certificate.getTitle());
            holder.date.setText(certificate.getIssuedOn());
            // Built on each bind so that it refers to this holder; the one instance is shared by
            // the three targets below.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position at tap time; NO_POSITION, for a row being removed, is ignored.
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, pos);
                    }
                }
            };
            holder.row.setOnClickListener(click);
            holder.overflow.setOnClickListener(click);
            holder.view.setOnClickListener(click);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return certificates == null ? 0 : certificates.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View row, overflow, view;
        public TextView title, date;

        public ViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.ll_certificate);
            overflow = itemView.findViewById(R.id.iv_overflow);
            view = itemView.findViewById(R.id.btn_view);
            title = itemView.findViewById(R.id.certificate_title);
            date = itemView.findViewById(R.id.certificate_date);
        }
    }
}
