/*
 * Fills a statistics row from one StatsUnlocksItem: the successful, failed and total unlock
 * counts, a success percentage and a circular progress arc. The constructor binds the views and a
 * percent formatter. updateModel derives both the percentage text and the arc angle from the same
 * success ratio, which the code scales as a fraction where 1 means every attempt succeeded.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.circle_progress_view.CircleProgressView;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlocksItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.text.DecimalFormat;

public class StatsUnlocksViewHolder
        extends BaseStateViewHolder {

    private TextView successfulUnlocksTextView;
    private TextView failedUnlocksTextView;
    private TextView totalAttemptsTextView;
    private TextView successRatioTextView;
    private CircleProgressView circleProgressView;

    private StatsUnlocksItem statsUnlocksItem;
    private DecimalFormat successRatioDecimalFormat;

    public StatsUnlocksViewHolder(View itemView) {
        super(itemView);

        this.successfulUnlocksTextView = (TextView) itemView.findViewById(R.id.successful_unlocks);
        this.failedUnlocksTextView = (TextView) itemView.findViewById(R.id.failed_unlocks);
        this.totalAttemptsTextView = (TextView) itemView.findViewById(R.id.total_attempts);
        this.successRatioTextView = (TextView) itemView.findViewById(R.id.success_ratio);
        this.circleProgressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress);

        // The pattern "0.##" keeps up to two decimals and drops trailing zeros, so 66.666 shows as
        // "66.67" and 50.0 shows as "50".
        this.successRatioDecimalFormat = new DecimalFormat("0.##");
    }

    public void updateModel(StatsUnlocksItem statsUnlocksItem) {
        this.statsUnlocksItem = statsUnlocksItem;

        this.successfulUnlocksTextView.setText(String.valueOf(statsUnlocksItem.getSuccessfulUnlocksCount()));
        this.failedUnlocksTextView.setText(String.valueOf(statsUnlocksItem.getFailedUnlocksCount()));
        // The total is read from the item as given. It is not computed here as successful plus
        // failed.
        this.totalAttemptsTextView.setText(String.valueOf(statsUnlocksItem.getTotalAttempts()));

        float successRatio = statsUnlocksItem.getSuccessRatio();

        // For example, a ratio of 0.75 becomes 75, which shows as "75%".
        float successRatioInPercent = 100f * successRatio;
        String formattedSuccessRatioInPercent = successRatioDecimalFormat.format(successRatioInPercent);
        this.successRatioTextView.setText(
                formattedSuccessRatioInPercent + "%");

        // calculate sweep angle
        float sweepAngleDegrees = 360f * successRatio;
        // The arc uses the same ratio scaled to a full circle, so 0.75 gives 270 degrees. The
        // value is passed on unclamped.
        this.circleProgressView.setSweepAngle(sweepAngleDegrees);
    }
}
