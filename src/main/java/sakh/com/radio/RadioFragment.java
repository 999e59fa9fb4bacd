/*
 * Drives the radio screen. It binds to RadioService, builds a MediaControllerCompat from the
 * binder's session token and sends play, pause, next and previous taps through that controller's
 * transport controls. The same views are written by three sources: the controller callback
 * (play/pause icon, clearing the title), a broadcast receiver registered between onResume and
 * onPause (volume, headset, stream metadata, station change), and the binder's channel-list
 * callbacks, which enable or disable next and previous. The volume bar writes straight to the
 * music stream and keeps a mute toggle in two fields. When no channel is selected, several paths
 * open RadioListActivity so one can be picked.
 */
package sakh.com.radio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.GlideApp;
import sakh.com.main.MainActivity;
import sakh.com.main.WebViewDialogFragment;

/**
 * Gets the channel-list loading, ready and failure results from the bound service; it is
 * registered for them on connect and unregistered in onDestroy.
 */
public class RadioFragment extends BaseFragment implements RadioService.OnRadioServiceCallbacks {
	
	/*Контрол кнопка*/
	private TextView mRadioLink;
	
	private ImageButton mPlayPauseBtn;
	private ImageButton mPlayNextBtn;
	private ImageButton mPlayPreviousBtn;
	
	private SeekBar mVolumeBar;
	/**
	 * Progress saved when the mute icon is tapped and restored on the next tap; isMuted tracks
	 * which of the two taps comes next. Moving the bar by hand does not reset isMuted.
	 */
	private int volumeBeforeMute;
	private boolean isMuted;
	
	private ImageView volumeIco;
	/**
	 * Shown only while the service has a current channel, because the quality dialog needs that
	 * channel's stream list.
	 */
	private ImageView selectQualityIco;
	
	private Toolbar mToolbar;
	
	private TextView mTitle;
	private ImageView mRadioLogo;
	
	/**
	 * Binder and controller are set in onServiceConnected and cleared on disconnect, so every use
	 * checks for null: taps and onResume can come before the service has bound.
	 */
	private RadioService.RadioServiceBinder mRadioServiceBinder;
	private MediaControllerCompat mediaController;
	private ServiceConnection mServiceConnection;
	private MediaControllerCompat.Callback mControllerCallback;
	
	private TextView mCopyrightHolders;
	
	private static final String COPYRIGHT_URL = BaseController.LEGACY_API_URL + "/radio/rights/debug";
	
	private AudioManager audioManager;
	/**
	 * Action the platform broadcasts when a stream volume changes, so the bar follows hardware
	 * volume key presses.
	 */
	private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
	/**
	 * App-defined actions: the metadata one carries the artist extra, and the station one carries
	 * the radio_logo_url and radio_url extras.
	 */
	private static final String ACTION_CHANGE_STREAM_METADATA = "ACTION_CHANGE_STREAM_METADATA";
	private static final String ACTION_CHANGE_RADIO_STATION = "ACTION_CHANGE_RADIO_STATION";
	
	/**
	 * Actions are added once in onCreate, and the same filter is reused for every registration in
	 * onResume.
	 */
	private IntentFilter intentFilter = new IntentFilter();
	private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case ACTION_VOLUME_CHANGED:
				case Intent.ACTION_HEADSET_PLUG:
					// Both cases re-read the current music volume. Setting progress fires
					// onProgressChanged, which writes the same value back to the stream and
					// updates the icon.
					mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
					break;
				case ACTION_CHANGE_STREAM_METADATA:
					// The title is replaced only when an artist extra is present, so a metadata
					// broadcast without one leaves the old text in place.
					if (intent.getStringExtra(MediaMetadataCompat.METADATA_KEY_ARTIST) != null) {
						String artist = intent.getStringExtra(MediaMetadataCompat.METADATA_KEY_ARTIST);
						if (artist == null) {
							artist = "";
						}
						mTitle.setText(artist);
					}
					break;
				case ACTION_CHANGE_RADIO_STATION:
					// Title and logo are cleared first so the previous station's text and image
					// don't linger while the new logo loads; with no logo URL, a gray placeholder
					// is shown.
					mTitle.setText("");
					mRadioLogo.setImageBitmap(null);
					if (!TextUtils.isEmpty(intent.getStringExtra("radio_logo_url"))) {
						setRadioLogo(intent.getStringExtra("radio_logo_url"));
					} else {
						mRadioLogo.setImageResource(R.drawable.ic_radio_gray);
					}
					
					setRadioName(intent.getStringExtra("radio_url"));
					break;
			}
		}
	};
	
	/**
	 * Renders the given radio URL extra as HTML so that links in it can be tapped through
	 * LinkMovementMethod; a null or empty value hides the view.
	 */
	private void setRadioName(String link) {
		if (!TextUtils.isEmpty(link)) {
			mRadioLink.setVisibility(View.VISIBLE);
			// FROM_HTML_MODE_LEGACY exists only from API 24; older versions fall back to the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mRadioLink.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_LEGACY));
			} else {
				mRadioLink.setText(Html.fromHtml(link));
			}
			mRadioLink.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			mRadioLink.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Updates missed while paused are not delivered, so the state below is re-read on every
		// resume.
		// ContextCompat's flagged form needs core 1.9; the platform call takes the flag from API 33.
		if (Build.VERSION.SDK_INT >= 33) getActivity().registerReceiver(volumeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else getActivity().registerReceiver(volumeReceiver, intentFilter);
		
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // get current media volume
		mVolumeBar.setProgress(volume);
		setVolumeIcon(volume);
		
		// Restores the artist only while playing. On a resume that comes before the service
		// connects, the controller is still null and onServiceConnected does this step instead.
		if (mediaController != null) {
			MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
			
			String artist = "";
			if (mediaMetadata != null && mediaMetadata.getText(MediaMetadataCompat.METADATA_KEY_ARTIST) != null) {
				artist = mediaMetadata.getText(MediaMetadataCompat.METADATA_KEY_ARTIST).toString();
			}
			if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
				mTitle.setText(artist);
			}
		}
		// Repeats the channel setup from onServiceConnected, so returning from RadioListActivity
		// with a newly chosen channel shows its logo and link and enables next and previous.
		if (mRadioServiceBinder != null) {
			if (mRadioServiceBinder.getCurrentRadioChannel() != null) {
				selectQualityIco.setVisibility(View.VISIBLE);
				setRadioLogo(mRadioServiceBinder.getCurrentRadioChannel().getLogoUrl());
				setRadioName(mRadioServiceBinder.getCurrentRadioChannel().getRadioUrl());
				mPlayNextBtn.setEnabled(true);
				mPlayPreviousBtn.setEnabled(true);
			} else {
				selectQualityIco.setVisibility(View.GONE);
				mPlayNextBtn.setEnabled(false);
				mPlayPreviousBtn.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay balanced.
		getActivity().unregisterReceiver(volumeReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService does not trigger onServiceDisconnected, so the callbacks on the binder and
		// on the controller are removed here explicitly.
		if (mServiceConnection != null) {
			getActivity().unbindService(mServiceConnection);
		}
		if (mRadioServiceBinder != null) {
			mRadioServiceBinder.unregisterCallbacks(this);
		}
		if (mediaController != null && mControllerCallback != null) {
			mediaController.unregisterCallback(mControllerCallback);
		}
	}
	
	public static RadioFragment newInstance() {
		return new RadioFragment();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.radio_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.choice_radio) {
			startActivity(new Intent(getContext(), RadioListActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.trackEventToYandex("Радио", "{\"Главная\":  \"Просмотр\"}");
		
		// Hardware volume keys then adjust the music stream, the same stream the bar controls.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Fetched in onCreate so it exists before onCreateView sets the bar's range and before the
		// first onResume reads the volume.
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		intentFilter.addAction(ACTION_VOLUME_CHANGED);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		
		intentFilter.addAction(ACTION_CHANGE_STREAM_METADATA);
		intentFilter.addAction(ACTION_CHANGE_RADIO_STATION);
	}
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_radio, container, false);
		
		mToolbar = view.findViewById(R.id.toolbar);
		
		/*Контрол кнопка*/
		mRadioLogo = view.findViewById(R.id.radio_logo);
		mPlayPauseBtn = view.findViewById(R.id.play_pause);
		mPlayNextBtn = view.findViewById(R.id.play_next);
		// Next and previous stay disabled until the service reports a ready channel list or
		// onResume finds a current channel.
		mPlayNextBtn.setEnabled(false);
		mPlayPreviousBtn = view.findViewById(R.id.play_previous);
		mPlayPreviousBtn.setEnabled(false);
		mRadioLink = view.findViewById(R.id.radio_link);
		mCopyrightHolders = view.findViewById(R.id.copyright_holders);
		
		mVolumeBar = view.findViewById(R.id.volume_bar);
		
		mTitle = view.findViewById(R.id.title);
		mTitle.setSelected(true);
		mTitle.setOnClickListener(v -> {
			if (!TextUtils.isEmpty(mTitle.getText())) {
				ContentHelper.copyToClipBoard(mTitle.getText().toString(), getContext());
				Toast.makeText(getContext(), "Скопировано в буфер обмена", Toast.LENGTH_SHORT)
				     .show();
			}
		});
		if (audioManager != null) {
			// The bar's range equals the stream's step count, so progress maps one to one onto the
			// volume index.
			mVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (audioManager != null) {
					// Flag 0 changes the volume without showing system UI. Programmatic
					// setProgress calls (receiver, mute toggle, onResume) also land here and write
					// their value back.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
				
				setVolumeIcon(progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		volumeIco = view.findViewById(R.id.volume_ico);
		volumeIco.setOnClickListener(v -> {
			// Example: with the bar at 7, a tap sets isMuted, stores 7 and moves the bar to 0; the
			// next tap restores 7. Each setProgress call runs onProgressChanged, so the stream
			// volume and the icon follow.
			if (isMuted) {
				isMuted = false;
				mVolumeBar.setProgress(volumeBeforeMute);
			} else {
				isMuted = true;
				volumeBeforeMute = mVolumeBar.getProgress();
				mVolumeBar.setProgress(0);
			}
		});
		
		selectQualityIco = view.findViewById(R.id.select_quality_ico);
		selectQualityIco.setOnClickListener(v -> {
			Analytics.trackEventToYandex("Радио", "{\"Главная\": {\"Нажата кнопка\":\"Выбор качества\"}}");
			// The dialog preselects the channel's current stream index. Picking a row stores the
			// new index on the channel object and hands the channel back to the service through
			// setRadioChannel.
			if (mRadioServiceBinder != null && mRadioServiceBinder.getCurrentRadioChannel() != null) {
				RadioChannel selectedRadio = mRadioServiceBinder.getCurrentRadioChannel();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Выберите качество");
				builder.setSingleChoiceItems(selectedRadio.getRadioStreamsTitles(), selectedRadio
						.getSelectedStreamIndex(), (dialog, which) -> {
					selectedRadio.setSelectedStreamIndex(which);
					mRadioServiceBinder.setRadioChannel(selectedRadio);
					dialog.dismiss();
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		volumeBeforeMute = mVolumeBar.getProgress();
		mPlayPauseBtn.setOnClickListener(v -> {
			// With no channel chosen, this opens the station list instead of sending play.
			if (!isRadioSelected()) {
				return;
			}
			
			if (mediaController != null) {
				if (mediaController.getPlaybackState() != null) {
					// Any other state, such as buffering or error, falls through without action.
					switch (mediaController.getPlaybackState().getState()) {
						case PlaybackStateCompat.STATE_STOPPED:
						case PlaybackStateCompat.STATE_PAUSED:
							mediaController.getTransportControls().play();
							break;
						case PlaybackStateCompat.STATE_PLAYING:
							mediaController.getTransportControls().pause();
							break;
					}
				} else {
					//в случае, если в mediaController при открытии не будет PlaybackState
					mediaController.getTransportControls().play();
				}
			}
		});
		mPlayNextBtn.setOnClickListener(v -> {
			if (mediaController != null) {
				mediaController.getTransportControls().skipToNext();
			}
		});
		mPlayPreviousBtn.setOnClickListener(v -> {
			if (mediaController != null) {
				mediaController.getTransportControls().skipToPrevious();
			}
		});
		mRadioLogo.setOnClickListener(l -> startActivity(new Intent(getContext(), RadioListActivity.class)));
		mCopyrightHolders.setOnClickListener(v -> WebViewDialogFragment.newInstance("Информация", COPYRIGHT_URL)
		                                                               .show(getChildFragmentManager(), "copyright_dialog"));
		
		bindRadioService();
		setHasOptionsMenu(true);
		return view;
	}
	
	/**
	 * Returns false both when the service is not yet bound and when no channel is chosen; only the
	 * second case also opens RadioListActivity.
	 */
	private boolean isRadioSelected() {
		if (mRadioServiceBinder != null) {
			if (mRadioServiceBinder.getCurrentRadioChannel() == null) {
				startActivity(new Intent(getContext(), RadioListActivity.class));
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Callers pass int progress values; only zero selects the disabled icon.
	 */
	private void setVolumeIcon(float progress) {
		if (progress == 0) {
			volumeIco.setImageResource(R.drawable.ic_volume_disable);
		} else {
			volumeIco.setImageResource(R.drawable.ic_volume_enable);
		}
	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed. All binder and controller state is built
	 * later, in onServiceConnected on the main thread.
	 */
	private void bindRadioService() {
		Intent intent = new Intent(getContext(), RadioService.class);
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mRadioServiceBinder = (RadioService.RadioServiceBinder) service;
				// Callbacks are registered before refreshChannelsList so the loading, ready or
				// failed result of that refresh reaches this fragment.
				mRadioServiceBinder.registerCallbacks(RadioFragment.this);
				mRadioServiceBinder.refreshChannelsList();
				if (mRadioServiceBinder.getCurrentRadioChannel() != null) {
					selectQualityIco.setVisibility(View.VISIBLE);
					setRadioLogo(mRadioServiceBinder.getCurrentRadioChannel().getLogoUrl());
					setRadioName(mRadioServiceBinder.getCurrentRadioChannel().getRadioUrl());
				} else {
					selectQualityIco.setVisibility(View.GONE);
					// With no current channel, the user is sent straight to pick one.
					startActivity(new Intent(getContext(), RadioListActivity.class));
				}
				// The controller reaches the service's media session through its token; the
				// callback below keeps the play button icon in step with playback.
				mediaController = new MediaControllerCompat(getActivity(), mRadioServiceBinder.getMediaSessionToken());
				mControllerCallback = new MediaControllerCompat.Callback() {
					@Override
					public void onPlaybackStateChanged(PlaybackStateCompat state) {
						if (state == null) {
							return;
						}
						if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
							mPlayPauseBtn.setImageResource(R.drawable.selector_pause);
						} else {
							mPlayPauseBtn.setImageResource(R.drawable.selector_play);
							// Any state other than playing clears the title, so the artist shows
							// only during playback.
							mTitle.setText("");
						}
					}
				};
				mediaController.registerCallback(mControllerCallback);
				if (mediaController != null) {
					// Whether there is no state yet or playback is not running, an activity
					// started with the start_playing_when_open extra begins playback at once.
					if (mediaController.getPlaybackState() == null) {
						mPlayPauseBtn.setImageResource(R.drawable.selector_play);
						if (getActivity().getIntent().getBooleanExtra("start_playing_when_open", false)) {
							mediaController.getTransportControls().play();
						}
					} else {
						if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
							mPlayPauseBtn.setImageResource(R.drawable.selector_pause);
							
							MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
							String artist = "";
							if (mediaMetadata != null && mediaMetadata.getText(MediaMetadataCompat.METADATA_KEY_ARTIST) != null) {
								artist = mediaMetadata.getText(MediaMetadataCompat.METADATA_KEY_ARTIST).toString();
							}
							mTitle.setText(artist);
						} else {
							mPlayPauseBtn.setImageResource(R.drawable.selector_play);
							mTitle.setText("");
							if (getActivity().getIntent().getBooleanExtra("start_playing_when_open", false)) {
								mediaController.getTransportControls().play();
							}
						}
					}
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Dropping the binder and controller makes taps and onResume skip them until a new
				// connection arrives.
				mRadioServiceBinder = null;
				if (mediaController != null && mControllerCallback != null) {
					mediaController.unregisterCallback(mControllerCallback);
				}
				mediaController = null;
			}
		};
		getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void setRadioLogo(CharSequence logoUrl) {
		// skipMemoryCache makes Glide bypass its in-memory cache, so each call decodes the logo
		// again rather than reusing a held bitmap.
		GlideApp.with(getContext())
		        .load(logoUrl)
		        .skipMemoryCache(true)
		        .into(mRadioLogo);
	}
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).setToolbar(mToolbar);
		if (getActivity() instanceof MainActivity) {
			((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
		} else {
			((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
		}
	}
	
	@Override
	public void onLoadingChannelsList() {
		// isAdded guards each of these callbacks, since the service may call them while the
		// fragment is not attached to its activity.
		if (isAdded()) {
			mPlayNextBtn.setEnabled(false);
			mPlayPreviousBtn.setEnabled(false);
		}
	}
	
	@Override
	public void onReadyChannelsList(ArrayList<RadioChannel> radioChannels) {
		if (isAdded()) {
			// A ready list enables stepping between stations; loading and failure disable it.
			mPlayNextBtn.setEnabled(true);
			mPlayPreviousBtn.setEnabled(true);
		}
	}
	
	@Override
	public void onFailedChannelsList(String error) {
		if (isAdded()) {
			mPlayNextBtn.setEnabled(false);
			mPlayPreviousBtn.setEnabled(false);
		}
	}
}
