package com.prinevia.blaze.quiklight;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Blinks the screen, and the camera flash when enabled, in Morse code for the current sentence.
 * Timing only advances inside onDrawFrame, so each phase lasts at least its duration and ends on
 * the next frame after it expires.
 */
public class MorseGLRenderer implements GLSurfaceView.Renderer
{
	private MainActivity _mainActivity = null;
	private boolean _flashEnabled = false;
	private Handler 	_blinkHandler  = new Handler();
	private Runnable 	_blinkRunnable = null;
	private Runnable 	_blinkOffRunnable = null;

	private long _startTime = System.nanoTime();
	private long _endTime   = System.nanoTime();
	private long _deltaTime = 0;
	private long _onTime    = (long)50E6; // 0.05s
	private long _offTime   = (long)250E6; // 0.25s
	private boolean _toggleOn = false;
	private long _toggleTime  = _offTime;
	private String _sentence = "sos";
	private int _index = 0;
	private int _subIndex = 0;
	private ReentrantLock _sentenceLock = new ReentrantLock();
	private boolean _letterFinished   = false;
	private boolean _wordFinished     = false;
	private boolean _sentenceFinished = false;
	private int _wpm  = 5;
	/**
	 * Dot length in nanoseconds, 60 / (wpm * 50) seconds. At 5 wpm that is 0.24 s, so a dash is
	 * 0.72 s and a word gap is 1.68 s.
	 */
	private long _dot = (long)(60.0 / (_wpm*50.0) * 1e9);
	private long _dash = _dot * 3;
	private long  _subLetterInterval = _dot;
	private long  _letterInterval    = _dot * 3;
	private long  _wordInterval      = _dot * 7;
	private final long _tableDot    = _dot;

	private enum _ePunctuation { _eFullStop, _eComma, _eColon, _eHyphen, _eApostrophe,
		_eFractionBar, _eBracket, _eInterrogationMark, _eExclamationMark, _eCommercialAt, _eSpace }

	/**
	 * Rows are indexed by _ePunctuation ordinal, so their order must match the enum. The table
	 * copies the durations when the object is built, at the dot length _tableDot, and onDrawFrame
	 * scales them to the current dot.
	 */
	private long[][] _punctCode =
			{
					{_dot, _dash, _dot, _dash, _dot, _dash},  // full stop
					{_dash, _dash, _dot, _dot, _dash, _dash}, // comma
					{_dash, _dash, _dash, _dot, _dot, _dot},  // colon
					{_dash, _dot, _dot, _dot, _dot, _dash},   // hyphen
					{_dot, _dash, _dash, _dash, _dash, _dot}, // apostrophe
					{_dash, _dot, _dot, _dash, _dot},         // fraction bar
					{_dash, _dot, _dash, _dash,_dot, _dash},  // brackets
					{_dot, _dot, _dash, _dash, _dot, _dot},   // Interrogation mark
					{_dash, _dot, _dash, _dot, _dash, _dash}, // Exclamation mark
					{_dot, _dash, _dash, _dot, _dash, _dot},  // Commercial at
					{_wordInterval} // Space
			};

	/**
	 * Indexed by character - '0', so row 0 is the code for '0'.
	 */
	private long[][] _numCode =
			{
					{_dash, _dash, _dash, _dash, _dash},
					{_dot,  _dash, _dash, _dash, _dash},
					{_dot,  _dot,  _dash, _dash, _dash},
					{_dot,  _dot,  _dot,  _dash, _dash},
					{_dot,  _dot,  _dot,  _dot,  _dash},
					{_dot,  _dot,  _dot,  _dot,  _dot},
					{_dash, _dot,  _dot,  _dot,  _dot},
					{_dash, _dash, _dot,  _dot,  _dot},
					{_dash, _dash, _dash, _dot,  _dot},
					{_dash, _dash, _dash, _dash, _dot}
			};

	/**
	 * Indexed by character - 'A', so it must keep exactly 26 rows in alphabetical order.
	 */
	private long[][] _alphaCode =
			{
					{_dot, _dash},                     // A
					{_dash, _dot, _dot, _dot},         // B
					{_dash, _dot, _dash, _dot},		   // C
					{_dash, _dot, _dot},			   // D
					{_dot},							   // E
					{_dot, _dot, _dash, _dot},		   // F
					{_dash, _dash, _dot},			   // G
					{_dot, _dot, _dot, _dot},		   // H
					{_dot, _dot},					   // I
					{_dot, _dash, _dash, _dash},	   // J
					{_dash, _dot, _dash},			   // K
					{_dot, _dash, _dot, _dot},		   // L
					{_dash, _dash},					   // M
					{_dash, _dot},					   // N
					{_dash, _dash, _dash},			   // O
					{_dot, _dash, _dash, _dot},		   // P
					{_dash, _dash, _dot, _dash},	   // Q
					{_dot, _dash, _dot},			   // R
					{_dot, _dot, _dot},			       // S
					{_dash},						   // T
					{_dot, _dot, _dash},			   // U
					{_dot, _dot, _dot, _dash},		   // V
					{_dot, _dash, _dash},			   // W
					{_dash, _dot, _dot, _dash},		   // X
					{_dash, _dot, _dash, _dash},	   // Y
					{_dash, _dash, _dot, _dot}		   // Z
			};

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );

		// Applies the same upper-casing and filtering to the default sentence as SetText does, so
		// "sos" becomes "SOS".
		_sentence = FormatText( _sentence );

		// Posted from the GL thread to _blinkHandler, so EnableFlash runs on the thread that built
		// this renderer. Each runnable sends its own state, so a late run still follows the blinks,
		// and none turns the flash on or off once it has been disabled.
		_blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( true );
			}
		};
		_blinkOffRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( false );
			}
		};
	}

	@Override
	public void onDrawFrame(GL10 unused)
	{
		_endTime = System.nanoTime();
		_deltaTime = _endTime - _startTime;

		// _toggleTime is the length of the current on or off phase.
		if( _deltaTime >= _toggleTime )
		{
			_startTime = System.nanoTime();

			_toggleOn = !_toggleOn;

			// Lock resource as this thread and SetText can modify values
			_sentenceLock.lock();
			try
			{
				if( _toggleOn ) // on the morse code
				{
					GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

					if( _flashEnabled ) _blinkHandler.post( _blinkRunnable );

					// _sentence must be non-empty here; charAt throws on an empty string.
					char currentChar            = _sentence.charAt( _index );
					long[] code                 = GetCode( currentChar );
					int maxIndex                = code.length;

					if( code.length > 0 )
					{
						// Gap flags only describe the element just sent, so they are cleared
						// before each new on phase.
						_letterFinished   = false;
						_wordFinished     = false;
						_sentenceFinished = false;

						// This on phase lasts as long as the current dot or dash, and _subIndex
						// walks the elements of the current character.
						_toggleTime = code[_subIndex] / _tableDot * _dot;
						++_subIndex;
						if( _subIndex >= maxIndex ){

							_subIndex = 0;
							// Wrapping to 0 after the last character is what marks the end of the
							// sentence.
							_index = (_index + 1) % _sentence.length();
							char nextChar = _sentence.charAt( _index );

							if( _index == 0 ) // completed the sentence
							{
								_sentenceFinished = true;
							}
							else if( nextChar == ' ' )
							{
								// Skip over the space
								_wordFinished = true;
								// Only one space is stepped over. A further space is looked up in
								// GetCode and sent with the one-element space entry. FormatText
								// trims the text, so a space is never the last character.
								_index = (_index + 1) % _sentence.length();
							}
							else
							{
								_letterFinished = true;
							}
						}
					}
				}
				else
				{
					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					if( _flashEnabled ) _blinkHandler.post( _blinkOffRunnable );

					// SOS is sent as one word without letter gaps
					boolean isSOS = _sentence.compareToIgnoreCase("SOS") == 0;
					// Gap priority: a word gap after a sentence or word, then a letter gap between
					// letters, otherwise the gap between elements.
					if( _sentenceFinished || _wordFinished )
					{
						_toggleTime = _wordInterval;
					}
					else if( _letterFinished && !isSOS )
					{
						_toggleTime = _letterInterval;
					}
					else
					{
						_toggleTime = _subLetterInterval;
					}
				}
			}
			finally {
				_sentenceLock.unlock();
			}
		}
		// Clears every frame with whichever colour the last toggle set.
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
	}

	/**
	 * Returns the table row itself, not a copy. Characters with no code give an empty array. The
	 * range checks cover 'A' to 'Z' and '0' to '9'; lower-case letters get no code.
	 */
	private long[] GetCode( char character )
	{
		long[] code = new long[0];
		if( character > '@' && character < '[' )
		{
			// Is a capital letter [A-Z]
			code = _alphaCode[character - 'A'];
		}
		else if( character > '/' && character < ':' )
		{
			// Is a number [0-9]
			code = _numCode[character - '0'];
		}
		else
		{
			// Code is a punctuation marker
			switch( character )
			{
				case '.':
					code = _punctCode[_ePunctuation._eFullStop.ordinal()];
					break;
				case ',':
					code = _punctCode[_ePunctuation._eComma.ordinal()];
					break;
				case ':':
					code = _punctCode[_ePunctuation._eColon.ordinal()];
					break;
				case '(':
				case ')':
				case '[':
				case ']':
					code = _punctCode[_ePunctuation._eBracket.ordinal()];
					break;
				case '-':
					code = _punctCode[_ePunctuation._eHyphen.ordinal()];
					break;
				case '/':
				case '\\':
					code = _punctCode[_ePunctuation._eFractionBar.ordinal()];
					break;
				case '\'':
					code = _punctCode[_ePunctuation._eApostrophe.ordinal()];
					break;
				case '?':
					code = _punctCode[_ePunctuation._eInterrogationMark.ordinal()];
					break;
				case '!':
					code = _punctCode[_ePunctuation._eExclamationMark.ordinal()];
					break;
				case '@':
					code = _punctCode[_ePunctuation._eCommercialAt.ordinal()];
					break;
				case ' ':
					code = _punctCode[_ePunctuation._eSpace.ordinal()];
					break;
			}
		}

		return code;
	}

	/**
	 * Builds new runnables on each call. removeCallbacks in EnableFlash matches by instance, so
	 * it only cancels posts of the current ones.
	 */
	private void SetRunnableCallback()
	{
		_blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( true );
			}
		};
		_blinkOffRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( false );
			}
		};
	}

	private String FormatText(String sentence )
	{
		// Split and remove unwanted characters
		String input = sentence.toUpperCase(); // we are only interested in capital letters
		// Splits at every character outside the kept set, and joining the pieces drops those
		// characters. Example: "Hi, there #1" becomes "HI, THERE 1".
		String res[] = input.split("[^A-Z0-9 '.,:/\\-()?!]"); // Remove unwanted characters

		// Rebuild the sentence
		StringBuilder sb = new StringBuilder();
		for(String temp: res)
			sb.append(temp);

		// Trimming means the sentence never starts or ends with a space. Input with no kept
		// characters gives an empty string.
		return sb.toString().trim();
	}

	/**
	 * Not taken under _sentenceLock. At 10 wpm the dot is 120 ms. A WPM of 0 gives an infinite
	 * double, which the cast clamps to Long.MAX_VALUE.
	 */
	public void SetWPM( int WPM )
	{
		_wpm = WPM;
		_dot = (long)(60.0 / (_wpm*50.0) * 1e9);
		_dash = _dot * 3;
		_subLetterInterval = _dot;
		_letterInterval    = _dot * 3;
		_wordInterval      = _dot * 7;
	}

	// Synchronise changes so we don't perform one one thread and reading on main thread
	public CharSequence SetText(String sentence)
	{
		_sentenceLock.lock();
		try
		{
			// Text with nothing Morse can send leaves the message as it was.
			String formatted = FormatText( sentence );
			if( formatted.isEmpty() )
				return _sentence;
			// The position is reset together with the text so that the draw thread never indexes
			// past the end of the new sentence.
			_sentence         = formatted;
			_index            = 0;
			_subIndex         = 0;
			_letterFinished   = false;
			_sentenceFinished = false;
			_wordFinished     = false;
		}
		finally {
			_sentenceLock.unlock();
		}

		return _sentence;
	}

	public void SetMainActivity(MainActivity mainActivity)
	{
		_mainActivity = mainActivity;
	}

	/**
	 * SetMainActivity must have been called first. Disabling turns the flash off at once and drops
	 * pending posts of the current runnables.
	 */
	public void EnableFlash(boolean enable)
	{
		_flashEnabled = enable;
		if( !enable )
		{
			_mainActivity.EnableFlash(false);
			_blinkHandler.removeCallbacks(_blinkRunnable);
			_blinkHandler.removeCallbacks(_blinkOffRunnable);
		}
		else SetRunnableCallback();
	}

}
