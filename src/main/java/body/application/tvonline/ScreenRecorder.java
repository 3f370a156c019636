package body.application.tvonline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import body.application.tv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen to an MP4 file in Movies/Recordings. Capture starts only after the user
 * approves the system capture dialog, and that answer arrives in onProjectionResult.
 */
class ScreenRecorder
{
    private Context context;
    private Activity activity;

    private MediaRecorder mediaRecorder;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Filled once in the constructor, so later changes in screen size are not picked up.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean recording = false;

    ScreenRecorder(Context context, WindowManager windowManager, Activity activity)
    {
        this.activity = activity;
        this.context = context;
        mediaRecorder = new MediaRecorder();
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void startRecording()
    {//Запуск записи
        if(mediaRecorder==null)
        {//Запрашиваем, чтобы начать
            // 123 is the request code for the capture consent request.
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(),123);
            return;
        }

        // An audio source is always configured, so recording does not start without RECORD_AUDIO.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_DENIED)
        {//Если права недоступны
            MessageDialog.showMessage(context,context.getResources().getString(R.string.record_block_audio));
            releaseResources();
            return;
        }

        virtualDisplay = createVirtualDisplay();
        if(virtualDisplay==null)
        {
            releaseResources();
            return;
        }
        mediaRecorder.start();
        recording = true;
        Toast.makeText(context,context.getString(R.string.record_start), Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SimpleDateFormat")
    private String createFileName()
    {//Возвращает строку из даты и времени для создания уникального имени файла
        // Names have one-second resolution, so two recordings started in the same second get the
        // same path.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    }

    /**
     * Returns false when the recorder could not be prepared, so that nothing is recorded.
     */
    private boolean prepareRecorder()
    {//Подготовка к записи
        // Preparation runs only for pro users.
        if(!MainActivity.isPro) return false;

        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) +
                File.separator + "Recordings";

        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return false;

        File file = new File(dir);
        // mkdir creates only the last level, so if Movies is missing, preparation stops here.
        if(!file.exists()) if(!file.mkdir()) return false;

        String name = "rec_"+createFileName()+".mp4";
        String path = dir+File.separator+name;

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        if(mediaRecorder==null)
            mediaRecorder = new MediaRecorder();

        // MediaRecorder requires the sources before the output format, and the format before the
        // encoders, size, rate and output file. Any other order throws IllegalStateException.
        mediaRecorder.setAudioSource(MainActivity.recordAudioSource);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MainActivity.recordOutputFormat);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // 512000 bits per second, which is 512 kbit/s.
        mediaRecorder.setVideoEncodingBitRate(512000);
        mediaRecorder.setVideoFrameRate(MainActivity.recordFrame);

        // The first recording without a configured size stores the screen size, for example
        // 1080x1920, so later recordings reuse it.
        if (MainActivity.recordWidth != 0 && MainActivity.recordHeight != 0)
            mediaRecorder.setVideoSize(MainActivity.recordWidth, MainActivity.recordHeight);
        else {
            mediaRecorder.setVideoSize(width, height);
            MainActivity.recordWidth = width;
            MainActivity.recordHeight = height;
        }

        mediaRecorder.setOutputFile(path);

        try
        {
            mediaRecorder.prepare();
        }
        catch(Exception e)
        {
            // Reset, so that the next attempt can set the recorder up again.
            mediaRecorder.reset();
            Toast.makeText(context, e.getMessage()+"", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private VirtualDisplay createVirtualDisplay()
    {//Создаёт виртуальный дисплей, выводящий изображение на поверхность MediaRecorder
        try{
        // getSurface works only after prepare has succeeded. Any failure here shows its message and
        // returns null instead of a display.
        int density = displayMetrics.densityDpi;
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return mediaProjection
               .createVirtualDisplay(
                       context.getClass().getSimpleName(),
                        width,
                        height,
                        density,
                        flags,
                        mediaRecorder.getSurface(),
                        null,
                        null);
        }
        catch(Exception e)
        {
            Toast.makeText(context, e.getMessage()+"", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    void releaseResources()
    {//Освобождение MediaRecorder MediaProjection VirtualDisplay
        if(mediaRecorder!=null)
        {
            // stop must come before reset and release. Setting the recorder to null makes the next
            // start ask for consent again. stop throws when the recorder was not started or got no
            // frame yet; it is reset and released all the same.
            try
            {
                mediaRecorder.stop();
            }
            catch(RuntimeException e)
            {
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if(virtualDisplay!=null)
            virtualDisplay.release();
        if(mediaProjection!=null)
            mediaProjection.stop();
    }

    void onProjectionResult(int resultCode, Intent data)
    {//Обратный ответ после получения разрешения от диалога
        // The recorder is prepared first because the virtual display draws onto its surface.
        if(!prepareRecorder()) return;	//Подготовка к записи

        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // Since Android 14 a projection makes no display without a callback; when the system
        // stops the projection, the recording stops.
        mediaProjection.registerCallback(new MediaProjection.Callback()
        {
            @Override
            public void onStop()
            {
                stopRecording();
            }
        }, null);

        startRecording();
    }

    void stopRecording()
    {//Остановка записи
        // Resources are released only while a recording is active.
        if(!recording) return;

        releaseResources();

        recording = false;
        Toast.makeText(context, context.getString(R.string.record_stop), Toast.LENGTH_SHORT).show();
    }

    boolean isRecording()
    {
        return recording;
    }

    MediaProjectionManager getProjectionManager()
    {return projectionManager;}
}
