/*
 * Shows the fastest, slowest and average unlock durations from a StatsUnlockSpeedItem in three
 * text views of a RecyclerView row. The constructor looks up the views once and builds one
 * formatter that all three values share. updateModel converts each millisecond value and writes
 * the text, and it can be called again each time the row is rebound to new data.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlockSpeedItem;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.text.DecimalFormat;

public class StatsUnlockSpeedViewHolder
        extends BaseStateViewHolder {

    private TextView fastestTextView;
    private TextView slowestTextView;
    private TextView averageTextView;

    private StatsUnlockSpeedItem statsUnlockSpeedItem;
    private DecimalFormat decimalFormat;

    public StatsUnlockSpeedViewHolder(View itemView) {
        super(itemView);

        this.fastestTextView = (TextView) itemView.findViewById(R.id.fastest);
        this.slowestTextView = (TextView) itemView.findViewById(R.id.slowest);
        this.averageTextView = (TextView) itemView.findViewById(R.id.average);

        // The pattern "0.0000" always prints exactly four decimals, so a value of 1.5 shows as
        // "1.5000" and 2 shows as "2.0000".
        this.decimalFormat = new DecimalFormat("0.0000");
    }

    public void updateModel(StatsUnlockSpeedItem statsUnlockSpeedItem) {
        this.statsUnlockSpeedItem = statsUnlockSpeedItem;

        // A negative millisecond value is passed on as 0 before conversion. The same clamp and the
        // same formatter apply to the slowest and average values below.
        double fastestInSecs = MathUtils.millisecondsToSeconds(Math.max(0L, statsUnlockSpeedItem.getFastestMilliseconds()));
        String formattedFastestInSecs = decimalFormat.format(fastestInSecs);
        this.fastestTextView.setText(formattedFastestInSecs);

        double slowestInSecs = MathUtils.millisecondsToSeconds(Math.max(0L, statsUnlockSpeedItem.getSlowestMilliseconds()));
        String formattedSlowestInSecs = decimalFormat.format(slowestInSecs);
        this.slowestTextView.setText(formattedSlowestInSecs);

        double averageInSecs = MathUtils.millisecondsToSeconds(Math.max(0L, statsUnlockSpeedItem.getAverageMilliseconds()));
        String formattedAverageInSecs = decimalFormat.format(averageInSecs);
        this.averageTextView.setText(formattedAverageInSecs);
    }
}
