/*
 * Shows a hidden screen that builds a cricket-style score card view, renders it into a shareable
 * PNG image and passes that image on to FBSharePager. onCreate prepares an empty vertical
 * LinearLayout and checks the storage write permission. Once the permission is granted,
 * FetchDataForScoreCardTask fills that layout. The layout is then attached to the screen so it
 * gets measured. After the first layout pass, createShareScoreCardImage draws a header, a match
 * summary and the card into one bitmap. It saves the bitmap to external storage and starts
 * FBSharePager with the match and the file path, then finishes.
 */
package in.renroto.scorekeeper.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.tasks.FetchDataForScoreCardTask;
import in.renroto.scorekeeper.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class ScoreCardActivity extends FragmentActivity {

    /**
     * Holds the activity itself so the listener and layout callbacks below can use it as a
     * Context.
     */
    private Context mContext = this;
    /**
     * Read from the "match" extra in onCreate; it supplies every piece of text drawn into the
     * image and is forwarded to FBSharePager.
     */
    private Match match;
    private ProgressDialog mProgressDialog;
    /**
     * Built here but filled by FetchDataForScoreCardTask; it is shared by the task, the layout
     * listener and the bitmap drawing.
     */
    private LinearLayout scoreCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scorecard_fragment);
        // The screen's own layout is never shown; the card view is attached later only so Android
        // measures and lays it out before it is drawn into a bitmap.
        findViewById(R.id.scorecard_main_layout).setVisibility(View.INVISIBLE);

        match = getIntent().getParcelableExtra("match");
        scoreCardView = new LinearLayout(mContext);
        // The card's width is fixed to the same dimension used as the bitmap width in
        // createShareScoreCardImage, so the card never exceeds the image width.
        scoreCardView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_width_of_screen), LinearLayout.LayoutParams.WRAP_CONTENT));
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged and ignores the null
        // metrics, so the left and right padding equal the raw pixel dimension.
        scoreCardView.setPadding((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.facebook_share_content_fragment_title_top_bottom_padding), null), 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.facebook_share_content_fragment_title_top_bottom_padding), null), 0);
        scoreCardView.setOrientation(LinearLayout.VERTICAL);
        scoreCardView.setDrawingCacheEnabled(true);

        // The data task starts only along the permission path, so the image is never built before
        // write access is known to be available.
        permissionRequestForSavingScoreCardImage();
    }

    private void permissionRequestForSavingScoreCardImage() {
        // Runtime permissions apply only from API 23; on older devices the permission is granted
        // at install time, so the task runs straight away.
        if (Build.VERSION.SDK_INT > 22) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, only the custom dialog appears; neither a
                // request nor the task is started from this branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String message = String.format(getString(R.string.custom_camera_write_permission_dialog_msg_string), getString(R.string.app_name));
                    Utils.showCustomPermissionDialog(this, message);

                } else {
                    // The request code 35 must match the case handled in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 35);
                }
            } else {
                callScoreCardTask();
            }
        } else {
            callScoreCardTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 35: {
                // Only the first entry of permissions and grantResults is checked, and both
                // branches return, so the loop body runs at most once with effect.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            callScoreCardTask();
                            return;
                        } else {
                            // After a denial, a false rationale result means the system will not
                            // prompt again, so the user is sent to the settings dialog instead.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Utils.showCustomSettingPermissionDialog(this);
                            }
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    private void callScoreCardTask() {

        // The dialog is created before the task starts, so the start, failure and done callbacks
        // all share the same instance.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));

        FetchDataForScoreCardTask.FetchDataForScoreCardListener fetchDataForScoreCardListener = new FetchDataForScoreCardTask.FetchDataForScoreCardListener() {

            @Override
            public void onStartGenerateScorecard() {
                mProgressDialog.show();
            }

            @Override
            public void onFailedGenerateScorecard() {
                mProgressDialog.dismiss();
                Toast.makeText(mContext, "Failed to load...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDoneGenerateScorecard() {

                ((ScrollView) findViewById(R.id.scorecardfragment_cardContainer)).addView(scoreCardView);
                mProgressDialog.dismiss();

                // Sizes are not valid until the view has been laid out, so the image is built in
                // the first global layout callback after the view is attached.
                ViewTreeObserver observer = scoreCardView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the image is created, and
                        // FBSharePager started, only once rather than on every later layout pass.
                        scoreCardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The measured card size, including the padding set in onCreate, decides
                        // how tall the bitmap is and where the card is centred.
                        String photoPath = createShareScoreCardImage(scoreCardView.getHeight(), scoreCardView.getWidth());
                        Intent facebookLogIn = new Intent(mContext, FBSharePager.class);
                        facebookLogIn.putExtra("match", match);
                        facebookLogIn.putExtra("photoPath", photoPath);
                        startActivity(facebookLogIn);
                        // Finishing here keeps the hidden screen out of the back stack once the
                        // image has been handed on.
                        finish();
                    }
                });
            }
        };

        new FetchDataForScoreCardTask(mContext, match, fetchDataForScoreCardListener, scoreCardView).execute();

    }

    /**
     * Draws a white bitmap holding the app icon at the top left, the bold title to its right, the
     * wrapped match summary below, and the laid-out card beneath that. It writes the bitmap to a
     * fixed PNG file and returns that file's path.
     */
    private String createShareScoreCardImage(int scoreCardHeight, int scoreCardWidth) {

        int widthOfScreen = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_width_of_screen);
        int BitmapTopMargin = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_image_top_margin);
        int titleTextTopMargin = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_content_text_top_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_content_text_bottom_margin);
        int device_image_height = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_height_of_image);
        int device_image_width = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_width_of_image);
        int image_left = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_image_left_margin);
        int title_text_left_margin = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_title_text_left_margin);
        int title_text_width_reducer = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_title_right_margin);
        int inningsCardMargin = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_inning_top_margin);


        StringBuilder matchSummary = new StringBuilder();
        matchSummary.append(match.getFirstInningsBattingTeamName()).append(" Vs ").append(match.getSecondInningsBattingTeamName());
        matchSummary.append("\n" + "@" + match.getGroundName() + ",");
        // A match type of 0 is labelled one-day; every other value is labelled as a test match.
        matchSummary.append(" ").append(match.getMatchType() == 0 ? "One Day Match," : "Test Match,");
        matchSummary.append(" " + match.getNoOfOvers() + " Overs");
        // A finished match gets the one-line result text; any other status contributes its
        // exact-string form instead.
        if (match.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {

            String oneLineSummary = Utils.getOneLineSummary(match, mContext, true);
            matchSummary.append("\n" + oneLineSummary);
        } else {
            matchSummary.append("\n" + match.getMatchStatus().toExactString());
        }

        StringBuilder toBeWritten = new StringBuilder();
        toBeWritten.append(match.getFirstInningsBattingTeamName()).append("(").append(match.getFirstInningsScore()).append("/").append(match.getFirstInningsWickets()).append(")").append(" Vs ")
                .append(match.getSecondInningsBattingTeamName());
        // The second innings score is appended only once that innings has begun or the match is
        // over; before that the title shows just the team name.
        if (match.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_2 || match.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
            toBeWritten.append("(").append(match.getSecondInningsScore()).append("/").append(match.getSecondInningsWickets()).append(")");
        }
        // Uses a 12-hour clock with an AM/PM marker, formatted in the device's default locale.
        toBeWritten.append(" (").append(new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(match.getStartTime())).append(")");

        TextPaint textTitlePaint = new TextPaint();
        textTitlePaint.setColor(Color.BLACK);
        textTitlePaint.setAntiAlias(true);
        textTitlePaint.setStyle(Paint.Style.FILL);
        textTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.facebook_share_score_card_title_textSize), getResources().getDisplayMetrics()));
        textTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.facebook_share_score_card_content_textSize), getResources().getDisplayMetrics()));

        // The content text size in pixels serves as the height of one line for both the title and
        // the summary estimates, with no extra line spacing.
        float lineHeight = getResources().getDimensionPixelSize(R.dimen.facebook_share_score_card_content_textSize);
        float textWidth = textPaint.measureText(matchSummary.toString());
        float TitleTextWidth = textTitlePaint.measureText(toBeWritten.toString());


        String[] TitleTextWidthByNewLine = toBeWritten.toString().split("\n");
        // Estimates wrapped title lines from the one-line width. For example, a 900 px title with
        // 300 px left beside the icon gives ceil(3.0) = 3 lines; each embedded newline adds one
        // more.
        float lines = (float) Math.ceil(TitleTextWidth / (widthOfScreen - image_left - device_image_width - title_text_left_margin - title_text_width_reducer));
        int endLines = (int) lines + (TitleTextWidthByNewLine.length - 1);
        int TitleTextHeight = (int) (endLines * lineHeight);

        Rect imageBounds, titleTextBounds;
        int totalHeightOfHeader;
        // The header is as tall as the taller of the icon and the estimated title. For example, an
        // 80 px icon beside a 42 px title gives a header of 80 px.
        if (device_image_height > TitleTextHeight) {
            imageBounds = new Rect(image_left, BitmapTopMargin, device_image_width + image_left, (BitmapTopMargin + device_image_height));
            totalHeightOfHeader = device_image_height;
        } else {
            imageBounds = new Rect(image_left, BitmapTopMargin, device_image_width + image_left, (BitmapTopMargin + TitleTextHeight));
            totalHeightOfHeader = TitleTextHeight;
        }

        String[] newLine = matchSummary.toString().split("\n");
        // Unlike the title, the summary is estimated against the full bitmap width.
        lines = (float) Math.ceil(textWidth / widthOfScreen);
        endLines = (int) lines + (newLine.length - 1);

        int textHeight = (int) (endLines * lineHeight);
        int textTopMargin = BitmapTopMargin + totalHeightOfHeader + titleTextTopMargin;

        int contentHeight = textTopMargin + textHeight;
        // Stacks top margin, header, title gap, summary, inning margin, card height and bottom
        // padding. For example, 20+80+10+60 = 170 of content, plus a 500 px card, 16 and 10, gives
        // 696 px.
        int bitmapHeight = contentHeight + scoreCardHeight + inningsCardMargin + padding;

        // ARGB_8888 uses four bytes per pixel, so memory grows directly with the card height.
        Bitmap bitmap = Bitmap.createBitmap(widthOfScreen, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backPaint = new Paint();
        backPaint.setColor(Color.WHITE);
        backPaint.setStyle(Paint.Style.FILL);
        // The bitmap starts transparent, so it is filled white before anything is drawn.
        canvas.drawPaint(backPaint);

        int top = contentHeight + inningsCardMargin;
        // Centres the card horizontally. For example, a 720 px width and a 600 px card give left
        // 60 and right 660. The rectangle's height works out to the card height plus the bottom
        // padding.
        Rect scoreCardRect = new Rect(widthOfScreen / 2 - (scoreCardWidth / 2), top, widthOfScreen / 2 + scoreCardWidth / 2, bitmapHeight);
        // The view is laid out again at the origin with the rectangle's size, and the canvas is
        // translated, so the view draws into its slot in the bitmap.
        scoreCardView.layout(0, 0, scoreCardRect.width(), scoreCardRect.height());
        canvas.save();
        canvas.translate(scoreCardRect.left, scoreCardRect.top);
        scoreCardView.draw(canvas);
        canvas.restore();

        Drawable d = getResources().getDrawable(R.drawable.facebook_share_app_icon);
        // Insets the icon vertically by half the spare header height. For example, a 120 px header
        // with an 80 px icon leaves 20 px above and 20 px below.
        d.setBounds(imageBounds.left, imageBounds.top + ((totalHeightOfHeader - device_image_height) / 2), imageBounds.right, imageBounds.bottom - ((totalHeightOfHeader - device_image_height) / 2));

        d.draw(canvas);

        // The title starts to the right of the icon plus its margin and stops
        // title_text_width_reducer short of the right edge; StaticLayout uses only this width.
        titleTextBounds = new Rect(imageBounds.right + title_text_left_margin, imageBounds.top, widthOfScreen - title_text_width_reducer, TitleTextHeight);

        // StaticLayout wraps and centres the title within that width, using a spacing multiplier
        // of 1.0 and no added spacing.
        StaticLayout slTitle = new StaticLayout(toBeWritten.toString(), textTitlePaint, titleTextBounds.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        canvas.save();
        canvas.translate(titleTextBounds.left, titleTextBounds.top);
        slTitle.draw(canvas);
        canvas.restore();


        // The summary starts at x 0 and shares the title's right inset; only the width and the top
        // offset affect drawing.
        Rect bounds = new Rect(0, textTopMargin, widthOfScreen - title_text_width_reducer, textHeight);
        StaticLayout sl = new StaticLayout(matchSummary.toString(), textPaint, bounds.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        sl.draw(canvas);
        canvas.restore();

        String root = Environment.getExternalStorageDirectory().toString();

        // The directory path is built from a string resource that takes the app name twice; mkdirs
        // also creates any missing parent directories.
        File intialDir = new File(root + String.format(getString(R.string.image_saved_path), getString(R.string.app_name), getString(R.string.app_name)));
        if (!intialDir.exists()) {
            intialDir.mkdirs();
        }


        // The file name is fixed, so each run replaces the image from the previous run.
        File imageFile = new File(intialDir, "Facebook_Share_Score_Card_Image.png");
        if (imageFile.exists()) {
            imageFile.delete();
        }

        // Write errors are only printed; the media scan and the returned path still go ahead, even
        // if the file was not written.
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        scanMedia(imageFile);
        return imageFile.getPath();
    }

    /**
     * Broadcasts a scan request so the media scanner indexes the new image and gallery apps can
     * see it.
     */
    private void scanMedia(File imageFile) {
        Uri contentUri = Uri.fromFile(imageFile);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
