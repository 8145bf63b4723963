/*
 * Plays one of four aarti audio tracks while a swipeable pager shows the matching text phrases;
 * the current track index is kept in filePosition. onCreate copies four bundled raw tracks into a
 * folder on external storage and picks the text and album image for the index. It then either
 * plays the local file or runs DownloadAudioAsync, whose onPostExecute starts playback. Playback
 * itself runs in AartiService: this activity puts the file path into serviceIntent and starts the
 * service. A shared preference "playerFlagStatus" records playing (1) or stopped (0), and a
 * UPDATE_UI_ACTION broadcast lets other code switch the play button icon.
 */
package com.midatix.saibaba.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midatix.saibaba.BaseActivity;
import com.midatix.saibaba.R;
import com.midatix.saibaba.dao.AartiPhraseDAO;
import com.midatix.saibaba.service.AartiService;
import com.midatix.saibaba.util.AppPreferences;
import com.midatix.saibaba.util.NetworkConnectivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AudioPlayerActivity extends BaseActivity {

    /**
     * Dialog id shared by showDialog in onPreExecute, removeDialog in onPostExecute and the switch
     * in onCreateDialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Action the receiver below is registered for; senders are expected to add an int
     * "playerFlagStatus" extra.
     */
    public static final String UPDATE_UI_ACTION = "com.midatix.saibaba.UPDATE_UI";
    public static final String TAG = "AudioPlayerActivity";
    /**
     * Static, so the name of the last file started by playAudio or playDownloadedAudio is shared
     * by every instance of this activity.
     */
    static String playingFile;
    Context mContext;
    ImageButton btnPrev,btnNext;
    /**
     * Static and reassigned on each setUpView, so the receiver and the play methods always use the
     * button of the most recently set-up instance.
     */
    public static ImageButton btnPlay;
    ImageView imgAlbum;
    Intent serviceIntent;
    ProgressDialog mProgressDialog;
    String mediaUrl;
    File saiBabaDir;
    String downloadedFileName;
    Typeface comic_tf;
    LinearLayout linFooterAarti;
    private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                // A missing extra defaults to 0 and shows the play icon; any non-zero value shows
                // the pause icon.
                if(intent.getIntExtra("playerFlagStatus", 0)==0){
                    btnPlay.setBackgroundResource(R.drawable.play);
                }else{
                    btnPlay.setBackgroundResource(R.drawable.pause);
                }

        }
    };
    boolean isSDCardPresent;
    String[] aartiTextArray;
    ViewPager aartiPager;
    File mediaFile;
    String[] aartiNameArray;
    String[] aartiList;
    /**
     * Index into aartiList and aartiNameArray; only 0 to 3 are mapped to a text array and album
     * image (kakad, madhyan, dhoop, shej).
     */
    int filePosition;
    /**
     * These flags are set by next/prev and are not reset in this class; onPostExecute uses them to
     * choose between its toggle path and its restart path.
     */
    boolean btnNextClicked;
    boolean btnPrevClicked;

    /**
     * Streams a raw resource into the external folder under resourceName, overwriting any existing
     * file, in 1 KB chunks until read returns 0 or -1. If the folder does not exist yet,
     * FileOutputStream throws FileNotFoundException, which is printed and ignored, so nothing is
     * copied.
     */
    private void copyFiletoExternalStorage(int resourceId, String resourceName) {

        String pathSDCard = Environment.getExternalStorageDirectory() + "/Sai Baba/" +resourceName;
        try {
            FileOutputStream out = new FileOutputStream(pathSDCard);
            InputStream in = getResources().openRawResource(resourceId);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.createDefaultView(savedInstanceState);
        mContext = app.getApplicationContext();
        comic_tf = app.getTypeface();
        txtHeader.setTypeface(comic_tf);
        // Calls the task body directly on the current thread instead of through execute, so
        // onPreExecute and onPostExecute do not run here; the four tracks are copied before
        // saiBabaDir is assigned below.
        downloadAudio();
        saiBabaDir = new File(Environment.getExternalStorageDirectory().toString()+"/Sai Baba");
        aartiNameArray = getResources().getStringArray(R.array.aarti_array);
        aartiList = getResources().getStringArray(R.array.aarti_list);
        String aartiName = getIntent().getStringExtra("aarti_name");
        // This local String shadows the aartiList field array; it is the file name from the intent
        // and feeds mediaUrl and mediaFile. A missing extra is null, which string concatenation
        // turns into the text "null".
        String aartiList = getIntent().getStringExtra("aarti_list");
        // Defaults to 0 (the first aarti) when the extra is absent.
        this.filePosition = getIntent().getIntExtra("file_position", 0);

        if (filePosition==0){
            aartiTextArray = getResources().getStringArray(R.array.kakad_aarti);
        }else if (filePosition==1){
            aartiTextArray = getResources().getStringArray(R.array.madhyan_aarti);
        }else if (filePosition==2){
            aartiTextArray = getResources().getStringArray(R.array.dhoop_aarti);
        }else if (filePosition==3){
            aartiTextArray = getResources().getStringArray(R.array.shej_aarti);
        }

        mediaUrl = "http://203.0.113.10/~media/saibaba/" + aartiList;
        mediaFile = new File(saiBabaDir,aartiList);


        // Rejects null, the literal text "null" and the empty string, keeping the default header
        // in those cases.
        if(aartiName!=null && !aartiName.equals("null") && !aartiName.equals("")){
            txtHeader.setText(aartiName);
        }
        serviceIntent = new Intent(this, AartiService.class);
        // setPackage limits which application package the intent may resolve to.
        serviceIntent.setPackage("com.midatix.saibaba.service");
        // Must run after aartiTextArray is chosen, since the pager is built from it, and before
        // playAudio, which changes btnPlay.
        setUpView();
        // Only the MEDIA_MOUNTED state counts as usable; read-only or removed storage leads to the
        // no-SD-card message.
        isSDCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDCardPresent){

            if(saiBabaDir.exists()){
                /* If file already present then play directly */
                if (mediaFile.exists()) {
                    playAudio(mediaFile);
                } else /* If file not present locally then download from url */
                {

                    if (NetworkConnectivity.isOnline(AudioPlayerActivity.this)){
                        // execute shows the progress dialog first; the background step copies the
                        // bundled tracks, then onPostExecute starts playback of mediaFile.
                        new DownloadAudioAsync().execute(mediaUrl);
                    }else{ // Open Wifi Setting Dialog
                        OpenWiFiDialog();
                    }
                }
            } else{
                // mkdir creates only the last path segment, which is enough here because the
                // external storage root already exists.
                saiBabaDir.mkdir();
                if(NetworkConnectivity.isOnline(AudioPlayerActivity.this)){
                    new DownloadAudioAsync().execute(mediaUrl);
                }else{ // Open Wifi Setting Dialog
                    OpenWiFiDialog();
                }
            }
        }else{ // SD Card is not present. please insert SD Card message
            showNoSDCardMessage();
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mUpdateUIReceiver, new IntentFilter(UPDATE_UI_ACTION));
    }

    private void downloadAudio(){
       new DownloadAudioAsync().doInBackground("k");
    }

    private void setUpView(){

        // The layout must be loaded before any findViewById call below, or they return null.
        loadFormFromResource(R.layout.aarti_player);

        linFooterAarti = (LinearLayout)findViewById(R.id.footerTabAarti);
        linFooterAarti.setBackgroundResource(R.drawable.list_bg);
        btnHelp.setVisibility(View.VISIBLE);
        aartiPager = (ViewPager)findViewById(R.id.aartiViewPager);
        imgAlbum = (ImageView) findViewById(R.id.imgAlbum);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnNext = (ImageButton) findViewById(R.id.btnNext);

        ArrayList<AartiPhraseDAO> aartiPhraseList = getParsedAartiPhrase();
        // The adapter is set only for a non-empty list, so an empty text array leaves the pager
        // without an adapter.
        if (aartiPhraseList != null && aartiPhraseList.size() > 0)
            aartiPager.setAdapter(new AartiPagerAdapter(aartiPhraseList));

        // Repeats the text selection from onCreate and also sets the album image for the same
        // index.
        if (filePosition==0){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti1));
            aartiTextArray = getResources().getStringArray(R.array.kakad_aarti);
        }else if (filePosition==1){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti2));
            aartiTextArray = getResources().getStringArray(R.array.madhyan_aarti);
        }else if (filePosition==2){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti3));
            aartiTextArray = getResources().getStringArray(R.array.dhoop_aarti);
        }else if (filePosition==3){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti4));
            aartiTextArray = getResources().getStringArray(R.array.shej_aarti);
        }

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back whenever filePosition is not 0; the second clause only holds when
                // filePosition equals the array length. For example, at 0 nothing happens, and at
                // 2 getPreviousAarti moves to 1.
                if(filePosition != 0 || filePosition == aartiList.length){
                    Log.i(TAG, "btnPrev onClick in if");
                    getPreviousAarti();
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between play and pause depending on the stored player flag.
                playAudio(mediaFile);

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A step is allowed only while filePosition is below the last index. Any
                    // exception from getNextAarti is caught and ignored here.
                    if(filePosition != aartiList.length)
                    if(filePosition < aartiList.length - 1)
                    {
                        getNextAarti();
                    }

                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Wraps each text line in its own AartiPhraseDAO, in array order; an empty array yields an
     * empty list.
     */
    private ArrayList<AartiPhraseDAO> getParsedAartiPhrase() {
        ArrayList<AartiPhraseDAO> list = new ArrayList<AartiPhraseDAO>();

        for (int i = 0; i < aartiTextArray.length; i++) {
            AartiPhraseDAO dao = new AartiPhraseDAO();
            dao.setAartiPhrase(aartiTextArray[i]);
            list.add(dao);
        }
        return list;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DIALOG_DOWNLOAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading Audio...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so it stays up until onPostExecute calls removeDialog.
                mProgressDialog.setCancelable(false);

                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Toggle driven by the stored flag. At 0 it starts the service with the file path, stores 1,
     * shows the pause icon and records playingFile. At 1 it pauses the service's static player
     * directly, stores 0, and records that the user paused rather than a call. A missing file or
     * any other flag value changes nothing.
     */
    private void playAudio(File mediaFile){

        if(mediaFile.exists()){
            int playerFlagStatus = AppPreferences.getAudioPlayerStatus(app.getApplicationContext(),
                    "playerFlagStatus");
            serviceIntent.putExtra("mediaPath",
                    mediaFile.getPath());


            if (playerFlagStatus==0){
                Log.v(TAG, "playAudio in if");
                startService(serviceIntent);
                AppPreferences.setAudioPlayerStatus(mContext, "playerFlagStatus",1);
                btnPlay.setBackgroundResource(R.drawable.pause);
                playingFile = mediaFile.getName();
            }else if (playerFlagStatus==1){
                Log.v(TAG, "playAudio in else");
                // Pauses through the service's static player field instead of sending an intent.
                AartiService.mMediaPlayer.pause();

                AppPreferences.setAudioPlayerStatus(app.getApplicationContext(),"playerFlagStatus", 0);
                AppPreferences.setAudioPausedOnButtonClick(mContext, "playerPausedByUser",true);
                AppPreferences.setAudioPausedOnCall(mContext,"playerPausedOnCall",false);
                btnPlay.setBackgroundResource(R.drawable.play);
            }

        }

    }

    /**
     * Same as playAudio for flag 0. For flag 1 it restarts the service with the path and shows the
     * play icon but leaves the stored flag at 1.
     */
    private void playDownloadedAudio(File mediaFile){
        if(mediaFile.exists()){
            int playerFlagStatus = AppPreferences.getAudioPlayerStatus(app.getApplicationContext(),"playerFlagStatus");

            serviceIntent.putExtra("mediaPath",
                    mediaFile.getPath());

            if (playerFlagStatus==0){
                Log.v(TAG, "playDownloadedAudio in if");
                startService(serviceIntent);
                AppPreferences.setAudioPlayerStatus(mContext, "playerFlagStatus",1);
                btnPlay.setBackgroundResource(R.drawable.pause);
                playingFile = mediaFile.getName();
            }else if (playerFlagStatus==1){
                Log.v(TAG, "playDownloadedAudio in else");
                serviceIntent.putExtra("mediaPath",
                        mediaFile.getPath());
                startService(serviceIntent);
                btnPlay.setBackgroundResource(R.drawable.play);
            }
        }
    }

    /**
     * Increments first and then indexes the arrays, so callers must keep filePosition below the
     * last index. No branch for 0 is needed because an increment never lands there. The pager is
     * rebuilt from the new text; an existing file is sent to the service, otherwise a download is
     * started.
     */
    private void getNextAarti() {
        this.filePosition++;
         mediaFile = new File(saiBabaDir,aartiList[filePosition]);
        btnNextClicked = true;
        txtHeader.setText(aartiNameArray[filePosition]);

        if (filePosition==1){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti2));
            aartiTextArray = getResources().getStringArray(R.array.madhyan_aarti);
        }else if (filePosition==2){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti3));
            aartiTextArray = getResources().getStringArray(R.array.dhoop_aarti);
        }else if (filePosition==3){
            imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti4));
            aartiTextArray = getResources().getStringArray(R.array.shej_aarti);
        }
        aartiPager.setAdapter(new AartiPagerAdapter(getParsedAartiPhrase()));

        if(mediaFile.exists()){

            // The reset flag is stored before the service is started with the new path.
            AppPreferences.setAudioPlayerResetStatus(app,"playerResetStatus",true);
            serviceIntent.putExtra("mediaPath",
                    mediaFile.getPath());
            startService(serviceIntent);

        }else {

            // The URL is rebuilt from the new file name so the download matches mediaFile.
            mediaUrl = "http://203.0.113.10/~media/saibaba/" + aartiList[filePosition];

           if (NetworkConnectivity.isOnline(AudioPlayerActivity.this)){
               new DownloadAudioAsync().execute(mediaUrl);
           }else{ // Open Wifi Setting Dialog
                OpenWiFiDialog();
           }
        }
    }

    /**
     * Marks btnPrevClicked even when already at 0. After decrementing, the index is 0 to 2, so no
     * branch for 3 is needed.
     */
    private void getPreviousAarti() {
        btnPrevClicked = true;
        if (filePosition!=0){
            filePosition--;
            mediaFile = new File(saiBabaDir,aartiList[filePosition]);
            txtHeader.setText(aartiNameArray[filePosition]);

            if (filePosition==0){
                imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti1));
                aartiTextArray = getResources().getStringArray(R.array.kakad_aarti);
            }else if (filePosition==1){
                imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti2));
                aartiTextArray = getResources().getStringArray(R.array.madhyan_aarti);
            }else if (filePosition==2){
        imgAlbum.setImageDrawable(getResources().getDrawable(R.drawable.saiaarti3));
                aartiTextArray = getResources().getStringArray(R.array.dhoop_aarti);
            }
            aartiPager.setAdapter(new AartiPagerAdapter(getParsedAartiPhrase()));

            if(mediaFile.exists()){
                AppPreferences.setAudioPlayerResetStatus(app,"playerResetStatus",true);
                serviceIntent.putExtra("mediaPath",
                        mediaFile.getPath());
                startService(serviceIntent);
            }else{
                mediaUrl = "http://203.0.113.10/~media/saibaba/" + aartiList[filePosition];

                if (NetworkConnectivity.isOnline(AudioPlayerActivity.this)){
                    new DownloadAudioAsync().execute(mediaUrl);
                }else{ // Open Wifi Setting Dialog
                    OpenWiFiDialog();
                }
            }


        }
    }

    class DownloadAudioAsync extends AsyncTask<String, String, String> {

         /**
          * Content length in bytes as reported by the connection; -1 when the server does not send
          * one.
          */
         int lengthOfFile;

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            copyFiletoExternalStorage(R.raw.kakad_aarti,"kakad_aarti.mp3");
            copyFiletoExternalStorage(R.raw.madhyan_aarti,"madhyan_aarti.mp3");
            copyFiletoExternalStorage(R.raw.dhoop_aarti,"dhoop_aarti.mp3");
            copyFiletoExternalStorage(R.raw.shej_aarti,"shej_aarti.mp3");
            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {

            // Expects the first value to be a whole-number percentage; a non-numeric string would
            // throw NumberFormatException.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String result) {

            removeDialog(DIALOG_DOWNLOAD_PROGRESS);
            // The else-if is the exact complement, so after even one next or prev click, every
            // later completion takes the restart path and no longer toggles.
            if (!btnNextClicked && !btnPrevClicked){
                Log.v(TAG, "onPOSTEXECUTE in if");
                playDownloadedAudio(mediaFile);
            }else if (btnNextClicked || btnPrevClicked){
                Log.v(TAG, "onPOSTEXECUTE in else if");
                AppPreferences.setAudioPlayerResetStatus(app,"playerResetStatus",true);
                serviceIntent.putExtra("mediaPath", mediaFile.getPath());
                startService(serviceIntent);

            }

        }


        /**
         * Derives the file name from the URL, writes the body into saiBabaDir under that name, and
         * publishes progress after each chunk of up to 50 KB. Any exception, including division by
         * a zero content length, ends in the catch, which shows a toast.
         */
        private void downloadAudioFromUrl(String url){
            try {
                URL download_url = new URL(url);

                URLConnection connection = download_url.openConnection();
                connection.connect();
                lengthOfFile = connection.getContentLength();

                // Takes the text after the last '/'; for example "a/b%20c.mp3" gives "b%20c.mp3",
                // which decodes to "b c.mp3".
                downloadedFileName = download_url.toString().substring(download_url.toString().lastIndexOf("/") + 1, download_url.toString().length());
                downloadedFileName =  URLDecoder.decode(downloadedFileName, "UTF-8");
                InputStream input = new BufferedInputStream(download_url.openStream());
                OutputStream output = new FileOutputStream(saiBabaDir +"/"+ downloadedFileName);

                byte buffer[] = new byte[1024*50];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    total += count;

                    // total is a long, so total*100 does not overflow an int on large files. For
                    // example, 51200 of 204800 bytes gives 25.
                    publishProgress(""+(int)(total*100/lengthOfFile));
                    output.write(buffer, 0, count);
                }


                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Toast.makeText(AudioPlayerActivity.this, "Oops ! Downloading failled.", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Creates one page per phrase, each inflated from the chalisa layout and shown in the shared
     * typeface.
     */
    private class AartiPagerAdapter extends PagerAdapter {
         ArrayList<AartiPhraseDAO> aartiPhraseList;
        LayoutInflater inflater;

        public AartiPagerAdapter(ArrayList<AartiPhraseDAO> aartiPhraseList) {
            this.aartiPhraseList = aartiPhraseList;
            inflater = getLayoutInflater();

        }

        @Override
        public int getCount() {
            return aartiPhraseList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The key object for each page is the view that instantiateItem returns, so identity
            // comparison is enough.
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.chalisa_pager_adapter, container, false);

            TextView txtPhrase = (TextView) view.findViewById(R.id.txtChalisaPhrase);

            txtPhrase.setTypeface(comic_tf);
            txtPhrase.setText(aartiPhraseList.get(position).getAartiPhrase());

            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View) obj);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mUpdateUIReceiver);
        unbindDrawables(findViewById(R.id.relParent));
        System.gc();
    }
    /**
     * Detaches background drawables from their views by clearing callbacks, then recurses through
     * child views and empties each ViewGroup. AdapterView is excluded because its removeAllViews
     * throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
