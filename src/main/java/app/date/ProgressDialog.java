/*
 * Shows a title-less dialog with a transparent background whose progress bar spins continuously.
 * The animator is created in onCreate, started again in onStart and cancelled in onStop, so it
 * runs only while the dialog is shown. onStart relies on onCreate having run first to create the
 * animator.
 */
package app.date;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.tordaro.smartdday.R;

public class ProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private ObjectAnimator rotationAnimator;

    public ProgressDialog(Context context) {
        super(context);
        // The no-title feature must be requested before any content is set, which is why this
        // happens in the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressBar = findViewById(R.id.PROGRESS_BAR);
        // One full turn every 500 ms, restarting from 0 on each cycle.
        rotationAnimator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        rotationAnimator.setDuration(500); // 회전 속도 조절
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 무한 반복
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART); // 반복 모드 설정

        rotationAnimator.start(); // 애니메이션 시작
    }

    @Override
    protected void onStart() {
        super.onStart();
        rotationAnimator.start(); // again each time the dialog is shown
    }

    @Override
    protected void onStop() {
        super.onStop();
        rotationAnimator.cancel(); // the infinite animation would outlive the dismissed dialog
    }
}
