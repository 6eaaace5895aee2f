/*
 * Wraps the platform SpeechRecognizer for one English free-form recognition at a time.
 * googleVoiceRecognizerOnline starts listening and saves the current ring volume, and the inner
 * listener writes that volume back once the recognizer is ready, logs errors as readable messages,
 * and sets say_no from the top result. Callers read say_no after the results arrive; it keeps its
 * last value until the next result overwrites it.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

public class VoiceRecognizer {
	SpeechRecognizer recognizer;
	Activity activity;
	public boolean say_no = false;
	public AudioManager manager;
	public int ringVol;
	
	public VoiceRecognizer(Activity a) {
		activity = a;
		recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
		// One listener instance handles every callback of this recognizer, so its state lives in
		// the outer fields it reads and writes.
		recognizer.setRecognitionListener(new listener());
	}

	public void googleVoiceRecognizerOnline() {
		Log.i("MyApp", "==Start recognize");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra("calling_package", activity.getApplication().getPackageName());
        // Asks for English free-form recognition, with the calling package named through its
        // extra.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizer.startListening(intent);
        manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The ring volume saved here is what onReadyForSpeech writes back.
        ringVol = manager.getStreamVolume(AudioManager.STREAM_RING);
        Log.i("VoiceRecognizer", "ringVol : "+ringVol);
	}

	class listener implements RecognitionListener {
		public void onReadyForSpeech(Bundle params) {
			System.out.println("ready for Speech");
			Log.i("MyApp", "==Ready For Speech");
			// Sets the ring stream back to the saved level; flag 0 asks for no volume UI or sound.
			manager.setStreamVolume(AudioManager.STREAM_RING, ringVol, 0);
		}
		/**
		 * These callbacks only print a marker and change no state.
		 */
		public void onBeginningOfSpeech() {System.out.println("1");}
        public void onRmsChanged(float rmsdB) {System.out.println("6");}
		public void onBufferReceived(byte[] buffer) {System.out.println("2");}
		public void onEndOfSpeech() {System.out.println("3");}
		public void  onEvent(int eventType, Bundle params) {System.out.println("4");}
		public void onPartialResults(Bundle partialResults) {System.out.println("5");}
		
		/**
		 * Maps known recognizer error codes to message strings, then logs the message.
		 */
		public void onError(int error) {
                String message = "";
                // Any other code logs an empty message.
                switch(error) {
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        message = "網路連接超時";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        message = "網路連接錯誤";
                        break;
                    case SpeechRecognizer.ERROR_AUDIO:
                        message = "錄音設定錯誤";
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        message = "識別服務器錯誤";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        message = "其他客戶端錯誤";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        message = "無語音輸入";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        message = "沒有匹配項";
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        message = "識別服務繁忙";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        message = "權限不足";
                        break;
                }

                Log.i("MyApp", "==Error " + message);
	    }
	    
		public void onResults(Bundle results) {
			ArrayList<String> candidateText = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			// Only the first candidate in the result list is examined.
			String recognizer_result = candidateText.get(0);
			
			Log.i("MyApp", "==You Said " + recognizer_result);

			// matches tests the whole string as a pattern, so only exactly "no" or "No" sets the
			// flag; "NO" or "no thanks" set it to false.
			if (recognizer_result.matches("no") || recognizer_result.matches("No")) {
				say_no = true;
				Log.i("MyApp", "==Change flag to No");
			}
			else {
				say_no = false;
				Log.i("MyApp", "==Change flag to Yes");
			}
		}
	}

}
