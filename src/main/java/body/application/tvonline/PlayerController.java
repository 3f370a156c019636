/*
 * Wraps one ExoPlayer instance that streams the HLS address in mediaItem into a PlayerView, and
 * moves the player's container between its layout and a fullscreen dialog. startPlayback releases
 * any previous player before building a new one, and a listener restarts playback whenever the
 * current player falls idle, so the field holds at most one player at a time. The bandwidth meter,
 * track selector and HTTP source factory are made once in the constructor and reused by every
 * restart. playerContainer and playPauseButton are assigned from outside and must be set before
 * playback or fullscreen is used.
 */
package body.application.tvonline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import body.application.tv.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

class PlayerController
{
    /**
     * Only streamUrl is read here; when it is null, startPlayback releases the old player and
     * builds no new one.
     */
    Channel mediaItem = new Channel();
    /**
     * -1 means no mode chosen yet; setResizeMode turns it into 0, and startPlayback reapplies the
     * stored value after each new player is built.
     */
    int resizeMode = -1;

    private Dialog fullscreenDialog;
    private Context context;
    private boolean fullscreen = false;
    private PlayerView playerView;
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout topBar, bottomBar;
    FrameLayout playerContainer;
    ImageButton playPauseButton;
    private DefaultHttpDataSourceFactory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private ViewGroup originalParent; //Исходный родитель контейнера плеера до перехода в полноэкранный режим

    PlayerController(Context context, PlayerView playerView)
    {
        this.context = context;
        this.playerView = playerView;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Arguments are the app's user agent, no transfer listener, 8000 ms connect and read
        // timeouts, and permission to follow redirects between http and https.
        dataSourceFactory = new DefaultHttpDataSourceFactory(AppInfo.getUserAgent(),null,8000,8000,true);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // Video quality adapts to the bandwidth the meter measures; the same selector is handed to
        // every player built in startPlayback.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(trackSelector.buildUponParameters().build());

        fullscreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        {//Полноэкранное диалоговое окно плеера
            @Override
            public void onBackPressed()
            {//Переопределяется нажатие на кнопку Назад
                // Back first moves the container back into its original parent, so the player
                // stays in the normal layout once the dialog is gone.
                exitFullscreen();
                super.onBackPressed();
            }
        };
    }

    private void updatePlayPauseButton()
    {//Обновляем иконку кнопки Воспроизведение/Пауза
        // The pause icon shows while playback is wanted and the play icon otherwise;
        // playPauseButton must already be assigned.
        playPauseButton.setImageDrawable(
                isPlaying() ?
                        context.getResources().getDrawable(R.drawable.ic_pause) :
                        context.getResources().getDrawable(R.drawable.ic_play));
    }

    private void enterFullscreen()
    {//Переносит контейнер плеера в Dialog с флагом Fullscreen
        // Does nothing without a player or when already fullscreen, so repeated calls never detach
        // the container twice.
        if(player==null) return;
        if(fullscreen) return;

        playerContainer.setBackgroundColor(Color.BLACK);

        // A view can have only one parent, so it is removed before being added to the dialog; the
        // parent is remembered so exitFullscreen can put it back.
        originalParent = (ViewGroup) playerContainer.getParent();
        originalParent.removeView(playerContainer);
        fullscreenDialog.addContentView(playerContainer,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenDialog.show();

        fullscreen = true;
    }

    private void exitFullscreen()
    {//Выходим из полноэкранного режима
        // There is nothing to undo until enterFullscreen has recorded a parent at least once.
        if(originalParent==null) return;

        playerContainer.setBackground(context.getResources().getDrawable(R.drawable.ic_player_back_2));

        // The current parent is taken from the view itself, which is the dialog's content frame
        // while fullscreen.
        ViewGroup parent = (ViewGroup) playerContainer.getParent();
        parent.removeView(playerContainer);

        // The container returns at full width and a fixed height of 600 pixels, not with the
        // layout params it had before.
        originalParent.addView(playerContainer,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        600));

        fullscreenDialog.dismiss();

        fullscreen = false;
    }

    void startPlayback()
    {//Запуск воспроизведения
        // Releasing first makes each call replace the old player, so a restart never leaves two
        // players decoding.
        releasePlayer();
        if(mediaItem.streamUrl == null) return;

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);	//Воспроизведение при подключении

		HlsMediaSource source = new HlsMediaSource.Factory(dataSourceFactory)
				.createMediaSource(Uri.parse(mediaItem.streamUrl));
        player.prepare(source);

        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // A restart releases this player and builds a new one, so after that this listener
                // belongs to a player that has been discarded. releasePlayer clears the field before
                // stopping, so the idle state that stopping reports restarts nothing.
                if(playbackState == Player.STATE_READY)      //Готов к воспроизведению
                    playerView.setVisibility(View.VISIBLE);
                else if(playbackState == Player.STATE_IDLE && player != null) //Проигрыватель простаивает, перезапускаем
                    startPlayback();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Adding an empty string turns a null message into the text "null". After an
                // error, playback stays stopped until startPlayback is called again from outside.
                Toast.makeText(context, error.getMessage()+"", Toast.LENGTH_SHORT).show();
                releasePlayer();
            }
        });
        player.setPlayWhenReady(true);

        // The stored mode is reapplied, so a restart keeps the user's last choice.
        setResizeMode(resizeMode);
        updatePlayPauseButton();
    }

    void setResizeMode(int mode)
    {//Устанавливает режим изменения размеров окна проигрывателя
        if(playerView==null) return;
        this.resizeMode = mode;

        //Режим не определён
        if(this.resizeMode == -1) this.resizeMode = 0;

        //Если не подходит, назначаем режим 0
        if(resizeMode > 4) this.resizeMode = 0;

        switch(this.resizeMode)
        {
            case 0:
                playerView.setResizeMode(0); return;
            case 1:
                playerView.setResizeMode(1); return;
            case 2:
                playerView.setResizeMode(2); return;
            case 3:
                playerView.setResizeMode(3); return;
            case 4:
                playerView.setResizeMode(4);
        }
    }

    void togglePlayPause()
    {
        if(player==null) return;

        // Only the play-when-ready flag flips; the player itself is kept, so resuming needs no new
        // prepare.
        if(player.getPlayWhenReady())
            player.setPlayWhenReady(false);
        else
            player.setPlayWhenReady(true);

        updatePlayPauseButton();
    }

    void toggleFullscreen()
    {
        if(fullscreen) exitFullscreen();
        else
            enterFullscreen();
    }

    boolean isPlaying()
    {
        if(player==null) return false;
        // This is the wanted state, not actual output, so it stays true while the player is still
        // buffering.
        return player.getPlayWhenReady();
    }

    void releasePlayer()
    {//Выгрузка текущего проигрывателя и его ресурсов
        // With no player this does nothing, so startPlayback can call it unconditionally.
        if(player!=null)
        {
            // Cleared first: later calls, and the listener that stopping reports to, see no player.
            SimpleExoPlayer released = player;
            player = null;
            released.stop();
            released.release();
        }
    }
}
