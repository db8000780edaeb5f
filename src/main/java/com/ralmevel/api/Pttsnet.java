/*
 * Client for a line-based text-to-speech server. Each request opens a socket through Communicator,
 * sends a space-separated command line and checks a reply that must begin with "+OK", then sends
 * the text and reads back a byte count and that many audio bytes into SpeechBuffer or a local
 * path. The BUFFER, FILE, RFILE, SBUFFER, SFILE and SRFILE families each connect, run the command
 * and message exchange, and close. PTTSNET_OPEN instead keeps its connection in orc, so
 * PTTSNET_READ calls can pull audio in chunks until PTTSNET_CLOSE ends the session.
 * PTTSNET_CONTROL sends one-word server commands on its own connection. Failures caught here come
 * back as negative codes, with the text kept in errorMsg.
 */
package com.ralmevel.api;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Results are left in public fields (SpeechBuffer, errorMsg, usage, channel) and the session
 * connection is held in orc, so each call overwrites what the previous call left there.
 */
public class Pttsnet
{
	// Character sets
	public static final int PTTSNET_CHARSET_DEFAULT = -1;
	/**
	 * KSC5601 and MS949 share the value 0, so either one sends the same number on the wire; any
	 * value other than PTTSNET_CHARSET_UTF8 makes the OPEN, BUFFER, FILE and RFILE builders count
	 * text bytes in the platform default encoding.
	 */
	public static final int PTTSNET_CHARSET_KSC5601 = 0;
	public static final int PTTSNET_CHARSET_MS949 = 0;
	/**
	 * Only this value makes the request builders measure the text in UTF-8 bytes; for example
	 * "héllo" is declared as 6 bytes, not 5 characters.
	 */
	public static final int PTTSNET_CHARSET_UTF8 = 1;
	

	// Output audio formats
	// 8KHz Sampling Hz
	public static final int PTTSNET_FMT8K_8BIT_WAVE = 0x122;
	public static final int PTTSNET_FMT8K_MULAW_WAVE = 0x123;
	public static final int PTTSNET_FMT8K_ALAW_WAVE = 0x124;
	public static final int PTTSNET_FMT8K_16BIT_WAVE = 0x121;
	public static final int PTTSNET_FMT8K_8BIT_PCM = 0x112;
	public static final int PTTSNET_FMT8K_MULAW_PCM = 0x113;
	public static final int PTTSNET_FMT8K_ALAW_PCM = 0x114;
	public static final int PTTSNET_FMT8K_16BIT_PCM = 0x111;
	public static final int PTTSNET_FMT8K_8BIT_AU = 0x132;
	public static final int PTTSNET_FMT8K_MULAW_AU = 0x133;
	public static final int PTTSNET_FMT8K_ALAW_AU = 0x134;
	public static final int PTTSNET_FMT8K_16BIT_AU = 0x131;
	public static final int PTTSNET_FMT8K_8BIT_ASF = 0x1122;
	public static final int PTTSNET_FMT8K_16BIT_ASF = 0x1121;
	public static final int PTTSNET_FMT8K_VOX = 0x115;
	public static final int PTTSNET_FMT8K_OGG = 0x141;
	
	/**
	 * Alias, so passing PTTSNET_FMT8K_ASF sends exactly the same number as
	 * PTTSNET_FMT8K_16BIT_ASF.
	 */
	public static final int PTTSNET_FMT8K_ASF = PTTSNET_FMT8K_16BIT_ASF;
	// 16KHz Sampling Hz
	public static final int PTTSNET_FMT16K_8BIT_WAVE = 0x222;
	public static final int PTTSNET_FMT16K_MULAW_WAVE = 0x223;
	public static final int PTTSNET_FMT16K_ALAW_WAVE = 0x224;
	public static final int PTTSNET_FMT16K_16BIT_WAVE = 0x221;
	public static final int PTTSNET_FMT16K_8BIT_PCM = 0x212;
	public static final int PTTSNET_FMT16K_MULAW_PCM = 0x213;
	public static final int PTTSNET_FMT16K_ALAW_PCM = 0x214;
	public static final int PTTSNET_FMT16K_16BIT_PCM = 0x211;
	public static final int PTTSNET_FMT16K_8BIT_AU = 0x232;
	public static final int PTTSNET_FMT16K_MULAW_AU = 0x233;
	public static final int PTTSNET_FMT16K_ALAW_AU = 0x234;
	public static final int PTTSNET_FMT16K_16BIT_AU = 0x231;
	public static final int PTTSNET_FMT16K_8BIT_ASF = 0x1222;
	public static final int PTTSNET_FMT16K_16BIT_ASF = 0x1221;
	public static final int PTTSNET_FMT16K_VOX = 0x215;
	public static final int PTTSNET_FMT16K_OGG = 0x241;
	
	/**
	 * Alias, so passing PTTSNET_FMT16K_ASF sends exactly the same number as
	 * PTTSNET_FMT16K_16BIT_ASF.
	 */
	public static final int PTTSNET_FMT16K_ASF = PTTSNET_FMT16K_16BIT_ASF;


	// Content-type
	public static final int PTTSNET_CONTENT_DEFAULT = -1;
	/**
	 * Content-type codes are sent unchanged as a numeric field of every synthesis command line;
	 * the shorter overloads send 0, which is this value.
	 */
	public static final int PTTSNET_CONTENT_PLAIN = 0;
	public static final int PTTSNET_CONTENT_VOICEXML = 1;
	public static final int PTTSNET_CONTENT_HTML = 2;


	// Audio_type
	public static final int PTTSNET_AUDIO_NULL = 		-1;
	public static final int PTTSNET_AUDIO_INSERT = 		0;
	public static final int PTTSNET_AUDIO_ADD = 		1;
	public static final int PTTSNET_AUDIO_MIX = 		2;


	// Server control commands
	public static final int PTTSNET_COMMAND_START =		1;
	public static final int PTTSNET_COMMAND_STOP =		2;
	public static final int PTTSNET_COMMAND_RESTART =	3;
	public static final int PTTSNET_COMMAND_EXIT =		4;
	public static final int PTTSNET_COMMAND_STAT =		5;
	public static final int PTTSNET_COMMAND_USAGE =		6;
	/**
	 * CHANNEL is the upper bound of the contiguous range 1..7 that PTTSNET_CONTROL accepts, so a
	 * new command code must fit that range and be added to both control switches.
	 */
	public static final int PTTSNET_COMMAND_CHANNEL =	7;

	/**
	 * Set only by a successful USAGE control command, to the reply text after "+OK "; doControl
	 * resets it to null at the start of every control call.
	 */
	public String usage = null;
	/**
	 * Set only by a successful CHANNEL control command, to the data block read after the reply,
	 * decoded with the platform default charset; reset to null at the start of every control call.
	 */
	public String channel = null;
	
	private final int BUFFER_SIZE = 4096;
	private final String SPACE = " ";
	/**
	 * Appended to every command line and control message, so the line terminator sent to the
	 * server depends on the client platform, for example "\r\n" on Windows and "\n" elsewhere.
	 */
	private final String LINE = System.getProperty("line.separator");
	
	/**
	 * Audio bytes of the latest reply that announced a nonzero length when no local path was
	 * given. Each one-shot synthesis and each READ clears it first; OPEN does not clear it but can
	 * fill it. The BUFFER-style methods return its length.
	 */
	public byte[] SpeechBuffer = null;
	/**
	 * Message of the last failure caught by a public call. Only one-shot synthesis calls reset it
	 * to null first; OPEN, READ, CLOSE and control calls leave an earlier message in place unless
	 * they fail themselves.
	 */
	public String errorMsg = null;
	
	/**
	 * Session connection used by PTTSNET_OPEN, PTTSNET_READ and PTTSNET_CLOSE; one-shot and
	 * control calls use their own Communicator and never touch it. It becomes null after a
	 * successful close in CLOSE or in the failure path of OPEN.
	 */
	private Communicator orc;
	
	/**
	 * Milliseconds taken by the last successful connect of an OPEN or one-shot synthesis call;
	 * control calls do not update it.
	 */
	private long connect_time = 0;
	/**
	 * Milliseconds from just after connecting until a one-shot exchange has sent its command and
	 * text and read back the audio. It is updated only when both steps succeed, and never by OPEN,
	 * READ or control calls.
	 */
	private long data_time = 0;
	
	/**
	 * Starts with an unconnected Communicator, so orc is non-null before the first OPEN;
	 * PTTSNET_OPEN closes it and creates a new one before connecting.
	 */
	public Pttsnet() {
		orc = new Communicator();
	}
	
	/**
	 * Writes every command, reply and caught exception to standard output; nothing here turns that
	 * output off.
	 */
	public static void log(String msg) {
		System.out.println(msg);
	}
	
	/**
	 * Sends a control command to the server.
	 *
	 * @param host server url
	 * @param port server port
	 * @param connection_timeout server connection timeout
	 * @param read_timeout server waiting timeout
	 * @param command PTTSNET_COMMAND_START, PTTSNET_COMMAND_STOP, PTTSNET_COMMAND_RESTART, PTTSNET_COMMAND_EXIT, PTTSNET_COMMAND_STAT, PTTSNET_COMMAND_USAGE or PTTSNET_COMMAND_CHANNEL
	 * @param language language which is used for getting usage string.
	 * @return result code of the server if successful, otherwise error code (under 0)
	 */
	public int PTTSNET_CONTROL(String host, String port, int connection_timeout, int read_timeout, int command, int language) {
		// Codes outside 1..7 are rejected with -1 before any connection is made; for example 0 or
		// 8 returns -1 at once.
		if (command < PTTSNET_COMMAND_START |
			command > PTTSNET_COMMAND_CHANNEL) {
			return -1;
		}
		
		String str = null;
		switch (command) {
		case PTTSNET_COMMAND_START:
			str = "START";
			break;
		case PTTSNET_COMMAND_STOP:
			str = "STOP";
			break;
		case PTTSNET_COMMAND_RESTART:
			str = "RESTART";
			break;
		case PTTSNET_COMMAND_EXIT:
			str = "EXIT";
			break;
		case PTTSNET_COMMAND_STAT:
			str = "STAT";
			break;
		case PTTSNET_COMMAND_USAGE:
			// The language number is appended to the keyword with no space, so language 2 sends
			// "USAGE2".
			str = "USAGE" + language;
			break;
		case PTTSNET_COMMAND_CHANNEL:
			str = "CHANNEL";
			break;
		}
		
		// The numeric code travels with its text so that sendControlCommand can choose how to read
		// the reply.
		return doControl(host, port, connection_timeout, read_timeout, command, str);
	}
	
	/**
	 * Runs one control exchange and returns the parsed server value or a negative code: -1 for a
	 * missing command, -2 when connecting fails, or the code carried by any PttsnetException
	 * raised while sending or reading. Once the Communicator exists, the finally block closes it
	 * on every path.
	 */
	private int doControl(String host, String port, int connection_timeout, int read_timeout, int command, String strcommand) {
		// Cleared first, so a failed or different command never leaves an earlier USAGE or CHANNEL
		// result visible.
		usage = null;
		channel = null;
		
		int rcode = 0;
		
		if (strcommand == null | command == 0) {
			return -1;
		}
		
		// Control calls get their own Communicator rather than using orc, so they do not disturb
		// an open session.
		Communicator comm = new Communicator();
		
		try {
			try {
				// A connect failure is reported as -2 with the exception message in errorMsg,
				// before any command is sent; the finally block still closes the Communicator.
				comm.connect(host, port, connection_timeout, read_timeout);
			} catch(Exception e) {
				log(e.toString());
				errorMsg = e.getMessage();
				return -2;
			}
			
			rcode = sendControlCommand(comm, strcommand, command);
			
			if (rcode < 0) {
				return rcode;
			}
		} catch(PttsnetException ex) {
			log(ex.getErrorMsg());
			
			errorMsg = ex.getErrorMsg();
			rcode = ex.getErrorNo();
			return rcode; 
		} finally {
			if (comm != null) {
				try {
					comm.close();
				} catch (Exception ef) {
					log(ef.toString());
				}
			}
		}
		return rcode;
	}
	
	/**
	 * Sends the control text plus the line separator, reads one reply line and checks it. A send
	 * failure raises -4, a receive failure -5, an empty reply -3, a "-ERR" reply -6 with the reply
	 * as message, and any other reply not starting with "+OK" raises -4. The switch then
	 * interprets the reply according to the command.
	 */
	private int sendControlCommand(Communicator comm, String msg, int mode)
	throws PttsnetException {
		int rcode = 0;
		String ret = null;
		
		log("MESSAGE=" + msg);
		
		try {
			// The second argument is the charset value handed to sendMessage; control text always
			// goes with 0.
			comm.sendMessage(msg + LINE, 0);
		} catch(Exception e) {
			throw new PttsnetException(e, -4, e.toString());
		}
		
		try {
			ret = comm.receiveMessage();
			log("RET=" + ret);
		} catch(Exception e) {
			throw new PttsnetException(e, -5, e.toString());
		}
		
		if (ret == null || ret.length() == 0) {
			throw new PttsnetException(-3, "Server\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0370\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
		
		// A reply is accepted only when it begins with "+OK"; a "-ERR" reply passes its full text
		// on as the error message, so the caller sees the server's reason.
		if (ret.substring(0,4).equals("-ERR")) {
			throw new PttsnetException(-6, ret);
		} else if (!ret.substring(0,3).equals("+OK")) {
			throw new PttsnetException(-4, "Server\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07f8\ufffd\u01fe\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
		
		switch (mode) {
		case PTTSNET_COMMAND_START:
		case PTTSNET_COMMAND_STOP:
		case PTTSNET_COMMAND_RESTART:
		case PTTSNET_COMMAND_EXIT:
			// Only the character at index 4 is parsed: "+OK 3" gives 3, while "+OK 12" would give
			// 1.
			rcode = Integer.parseInt(ret.substring(4,5));
			break;
		case PTTSNET_COMMAND_STAT:
			// The whole tail after "+OK " is parsed as one number, so "+OK 3" yields 3.
			rcode = Integer.parseInt(ret.substring(4));
			break;
		case PTTSNET_COMMAND_USAGE:
			// USAGE keeps the return code at 0; its result is the text after "+OK ".
			usage = ret.substring(4);
			break;
		case PTTSNET_COMMAND_CHANNEL:
			try {
				// A reply of "+OK 20 x" traces as follows: lastIndexOf(" ") is 6, so the return
				// code is parsed from "20"; indexOf(" ", 5) is also 6, so 20 bytes are then read
				// into channel. A reply with no second space, such as "+OK 20", makes substring(4,
				// 3) throw, and the catch turns that into -6.
				rcode = Integer.parseInt(ret.substring(4, ret.lastIndexOf(SPACE)));
				channel = new String (comm.readData(Integer.parseInt(ret.substring(4, ret.indexOf(SPACE, 4+1)))));
			} catch(Exception e) {
				return -6;
			}
			break;
		}
		
		return rcode;
	}

	/**
	 * As in every bean variant here, the bean's fields are only unpacked into the full-argument
	 * overload, in the order of its parameters; all behaviour lives there.
	 */
	public int PTTSNET_OPEN(PttsnetBean bean) throws IOException {
		return PTTSNET_OPEN(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getText(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
		
	}
	
	
	/**
	 * Starts a streamed session: it builds an OPEN line, replaces orc with a new connection, sends
	 * the line and then the text, and on success leaves orc connected for PTTSNET_READ and
	 * PTTSNET_CLOSE. It returns 0 on success, -2 when connecting fails, or the code of a
	 * PttsnetException raised during the exchange. The UTF-8 conversion can throw an IOException
	 * before any connection is touched.
	 */
	public int PTTSNET_OPEN (String host, String port, int connection_timeout, int read_timeout,
			String text, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
	
		StringBuffer buf = new StringBuffer();
		// The line has sixteen space-separated fields after OPEN: language, speaker, format,
		// pitch, speed, volume, four fixed -1 values, nflag, content type, charset, text byte
		// length, audio file size (0 without a file) and audio offset. The two branches differ
		// only in how the text length is counted.
		if (charset == PTTSNET_CHARSET_UTF8) {
			buf.append("OPEN " + language + " ").append(speakerid + " ")
				.append(sformat + " ").append(pitch + " ")
				.append(speed + " ").append(volume + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(nflag + " ")
				.append(content_type + " ")
				.append(charset + " ")
				.append(text.getBytes("UTF8").length + " ")
				.append(Pttsnet.this.getFileSize(audio_file) + " ")
				.append(audio_offset)
				.append(LINE);
		} else {
			buf.append("OPEN " + language + " ").append(speakerid + " ")
				.append(sformat + " ").append(pitch + " ")
				.append(speed + " ").append(volume + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(-1 + " ")
				.append(nflag + " ")
				.append(content_type + " ")
				.append(charset + " ")
				.append(text.getBytes().length + " ")
				.append(Pttsnet.this.getFileSize(audio_file) + " ")
				.append(audio_offset)
				.append(LINE);
		}
		
		int rcode = 0;
		log(buf.toString());
		
		try {
			// Any previous session connection is closed first, so calling OPEN twice drops the
			// first session without sending it a CLOSE command.
			if (orc != null) {
				try {
					orc.close();
				} catch (Exception ef) {
					log(ef.toString());
				}
			}
			orc = new Communicator();
			
			try {
				long s_time = System.currentTimeMillis();
				orc.connect(host, port, connection_timeout, read_timeout);
				connect_time = System.currentTimeMillis() - s_time;
			} catch (Exception e) {
				log(e.toString());
				
				errorMsg = e.getMessage();
				// This return skips the cleanup below, so after a failed connect orc stays the
				// new, unconnected Communicator.
				return -2;
			}

			// Mode 1 reads a one-digit code from the OPEN reply; a nonzero digit makes
			// sendSocketCommand read that many bytes into SpeechBuffer before the text is sent.
			rcode = sendSocketCommand(orc, buf.toString(), null, null, 1);
			if (rcode >= 0) {
				// The text, and the audio file when one is named, go out only after the OPEN line
				// has been accepted; with path null, any length this reply announces is read into
				// SpeechBuffer.
				rcode = sendSocketMessage(orc, text, null, audio_file, charset);
				if (rcode >= 0) {
					// Any non-negative outcome is normalised to 0, since the helpers return 0 or
					// throw.
					rcode = 0;
				}
			}
		} catch(PttsnetException ex) {
			log(ex.getErrorMsg());
			
			errorMsg = ex.getErrorMsg();
			rcode = ex.getErrorNo();
		}
		
		// Only failures release the session connection; on success orc stays open for READ and
		// CLOSE.
		if (rcode < 0 && orc != null) {
			try {
				orc.close();
				orc = null;
			} catch (Exception ef) {
				log(ef.toString());
			}
		}
		
		return rcode;
	}
	
	/**
	 * Reads converted speech data of the session opened by PTTSNET_OPEN into SpeechBuffer.
	 *
	 * @param size requested data size
	 * @return size of the received voice data, otherwise an error code (under 0)
	 */
	public int PTTSNET_READ(int size) {
		// Cleared first, so a failed read never leaves the previous chunk in SpeechBuffer.
		SpeechBuffer = null;
		
		int rcode = 0;
		StringBuffer buf = new StringBuffer();
		// Sends "READ <size>". Mode 2 parses the byte count from the reply, so "+OK 512" and "+OK
		// 512 1" both give 512, and exactly that many bytes are then read into SpeechBuffer.
		buf.append("READ " + size).append(LINE);
		try {
			// Uses the connection left by PTTSNET_OPEN. After a CLOSE or a failed OPEN, orc is
			// null, so the send inside sendSocketCommand throws and is reported as -4.
			rcode = sendSocketCommand(orc, buf.toString(), null, null, 2);
			if (rcode < 0) {
				return rcode;
			}
		} catch(PttsnetException ex) {
			log(ex.getErrorMsg());
			errorMsg = ex.getErrorMsg();
			rcode = ex.getErrorNo();
			return rcode;
		}

		log("recvCode = " + rcode);
		// The result is the length of the bytes actually read, and 0 when the reply announced no
		// data.
		rcode = SpeechBuffer == null ? 0 : SpeechBuffer.length;
		return rcode;
	}

	/**
	 * Closes the session opened by PTTSNET_OPEN and releases the connection.
	 *
	 * @return 0 on success, otherwise an error code (under 0)
	 */
	public int PTTSNET_CLOSE() {
		int rcode = 0;
		StringBuffer buf = new StringBuffer();
		buf.append("CLOSE").append(LINE);
		try {
			// Mode 1 parses the one-digit reply code. A PttsnetException is logged and its code
			// kept, and the connection is closed either way.
			rcode = sendSocketCommand(orc, buf.toString(), null, null, 1);
			if (rcode < 0) {
				return rcode;
			}
		} catch(PttsnetException ex) {
			log(ex.getErrorMsg());
			
			errorMsg = ex.getErrorMsg();
			rcode = ex.getErrorNo();
		}
		
		// orc is set to null after closing, so a later READ without a new OPEN fails with -4
		// rather than reusing a closed connection.
		if (orc != null) {
			try {
				orc.close();
				orc = null;
			} catch (Exception ef) {
				log(ef.toString());
			}
		}
		return rcode;
	}

	public int PTTSNET_FILE(PttsnetBean bean) throws IOException {
		return PTTSNET_FILE(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getText(), bean.getPath(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}
	/**
	 * Requests speech synthesis of the text and stores the voice data at path.
	 *
	 * @param host server url
	 * @param port server port
	 * @param connection_timeout server connection timeout
	 * @param read_timeout server waiting timeout
	 * @param text text to convert
	 * @param path path where the voice data is stored
	 * @param language converting language
	 * @param speakerid converting voice speaker ID
	 * @param sformat output format (PTTSNET_FMT8K_XXX or PTTSNET_FMT16K_XXX)
	 * @param pitch voice tone
	 * @param speed voice rate
	 * @param volume voice volume
	 * @param nflag
	 * @return 0 on success, otherwise returns an error code (under 0)
	 */
	public int PTTSNET_FILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		// The short overloads fill content type, charset and audio offset with 0 and the audio
		// file with an empty string, which getFileSize counts as 0 and sendSocketMessage does not
		// stream.
		return PTTSNET_FILE(host, port, connection_timeout, read_timeout, text, path, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_FILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_FILE(host, port, connection_timeout, read_timeout, text, path, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}
	
	/**
	 * Synthesises text with a BUFFER line carrying the same sixteen fields as OPEN, but hands path
	 * to the exchange, so the audio announced in the message reply is passed to readData(path)
	 * instead of being stored in SpeechBuffer. A null path returns -1 before anything is built.
	 */
	public int PTTSNET_FILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
		
		if (path == null) {
			return -1;
		}
		StringBuffer buf = new StringBuffer();
		if (charset == PTTSNET_CHARSET_UTF8) {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes("UTF8").length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset)
			.append(LINE);
		} else {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes().length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset)
			.append(LINE);
		}
		
		// Returns 0 on success or the negative code from PttsNetCommunicator; unlike
		// PTTSNET_BUFFER, it does not report the data size.
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, text, path, audio_file, buf.toString(), charset);
		return rcode;
		
	}
	
	/**
	 * Same exchange as the full PTTSNET_FILE, except that vc_type is appended as a seventeenth
	 * field after the audio offset.
	 */
	public int PTTSNET_FILE_A_EX(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, String highlight, String lipsync, int language, int speakerid, 
			int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, int vc_type, String audio_file, int audio_offset)throws IOException{
		
		if (path == null) {
			return -1;
		}
		StringBuffer buf = new StringBuffer();
		if (charset == PTTSNET_CHARSET_UTF8) {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes("UTF8").length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset + " ")
			.append(vc_type)
			.append(LINE);
		} else {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes().length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset + " ")
			.append(vc_type)
			.append(LINE);
		}
		
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, text, path, audio_file, buf.toString(), charset);
		return rcode;
		
	}
	/**
	 * Requests speech synthesis of the text; the server stores the voice data at path.
	 *
	 * @return 0 on success, otherwise returns an error code (under 0)
	 */
	public int PTTSNET_RFILE(PttsnetBean bean) throws IOException {
		return PTTSNET_RFILE(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getText(), bean.getPath(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}
	
	public int PTTSNET_RFILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		// Uses the same defaults as the short PTTSNET_FILE overload: content type, charset and
		// offset 0, and no audio file.
		return PTTSNET_RFILE(host, port, connection_timeout, read_timeout, text, path, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_RFILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_RFILE(host, port, connection_timeout, read_timeout, text, path, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}
	
	/**
	 * Sends an RFILE line that carries path as its last field, after the same sixteen fields as
	 * OPEN. It also passes path to the exchange, so any audio the message reply announces is
	 * handed to readData(path). A null path returns -1.
	 */
	public int PTTSNET_RFILE(String host, String port, int connection_timeout, int read_timeout,
			String text, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
		if (path == null) {
			return -1;
		}
		
		StringBuffer buf = new StringBuffer();
		if (charset == PTTSNET_CHARSET_UTF8) {
			buf.append("RFILE " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes("UTF8").length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset + " ")
			.append(path)
			.append(LINE);
		} else {
			buf.append("RFILE " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes().length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset + " ")
			.append(path)
			.append(LINE);
		}
		
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, text, path, audio_file, buf.toString(), charset);
		return rcode;
	}

	/**
	 * Requests speech synthesis of the text; the voice data is stored in SpeechBuffer.
	 *
	 * @param host server url
	 * @param port server port
	 * @param connection_timeout server connection timeout
	 * @param read_timeout server waiting timeout
	 * @param text text to convert
	 * @param language converting language
	 * @param speakerid converting voice speaker ID
	 * @param sformat output format (PTTSNET_FMT8K_XXX or PTTSNET_FMT16K_XXX)
	 * @param pitch voice tone
	 * @param speed voice rate
	 * @param volume voice volume
	 * @param nflag
	 * @return size of the converted voice data, otherwise an error code (under 0)
	 */
	public int PTTSNET_BUFFER(PttsnetBean bean) throws IOException {
		return PTTSNET_BUFFER(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getText(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}
	
	public int PTTSNET_BUFFER(String host, String port, int connection_timeout, int read_timeout,
			String text, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		// Uses the same defaults as the short PTTSNET_FILE overload: content type, charset and
		// offset 0, and no audio file.
		return PTTSNET_BUFFER(host, port, connection_timeout, read_timeout, text, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_BUFFER(String host, String port, int connection_timeout, int read_timeout,
			String text, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_BUFFER(host, port, connection_timeout, read_timeout, text, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}

	/**
	 * Synthesises text over one connection and returns the number of audio bytes placed in
	 * SpeechBuffer, or a negative code. The line is the BUFFER form of the OPEN fields, and the
	 * null path passed to the exchange is what routes the data into memory.
	 */
	public int PTTSNET_BUFFER(String host, String port, int connection_timeout, int read_timeout,
			String text, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
	
		StringBuffer buf = new StringBuffer();
		if (charset == PTTSNET_CHARSET_UTF8) {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes("UTF8").length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset)
			.append(LINE);
		} else {
			buf.append("BUFFER " + language + " ").append(speakerid + " ")
			.append(sformat + " ").append(pitch + " ")
			.append(speed + " ").append(volume + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(-1 + " ")
			.append(nflag + " ")
			.append(content_type + " ")
			.append(charset + " ")
			.append(text.getBytes().length + " ")
			.append(Pttsnet.this.getFileSize(audio_file) + " ")
			.append(audio_offset)
			.append(LINE);	
		}
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, text, null, audio_file, buf.toString(), charset);	
		if (rcode >= 0) {
			// A successful exchange whose replies announce no data leaves SpeechBuffer null, which
			// is reported as size 0 rather than as an error.
			rcode = SpeechBuffer == null ? 0 : SpeechBuffer.length;
		}

		return rcode;
	}

	/**
	 * Requests speech synthesis of the given file content and stores the voice data at path.
	 *
	 * @return 0 on success, otherwise an error code (under 0)
	 */
	public int PTTSNET_SFILE(PttsnetBean bean) throws IOException {
		return PTTSNET_SFILE(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getFile(), bean.getPath(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}
	
	public int PTTSNET_SFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		return PTTSNET_SFILE(host, port, connection_timeout, read_timeout, file, path, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_SFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_SFILE(host, port, connection_timeout, read_timeout, file, path, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}
	
	/**
	 * Sends an SBUFFER line whose length field counts the file string in the platform default
	 * encoding whatever charset says. It then sends that string as the message with charset 0 and
	 * passes path to the exchange for the reply data. Returns 0 or a negative code.
	 */
	public int PTTSNET_SFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
	
		StringBuffer buf = new StringBuffer();
		buf.append("SBUFFER " + language + " ").append(speakerid + " ")
		.append(sformat + " ").append(pitch + " ")
		.append(speed + " ").append(volume + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(nflag + " ")
		.append(content_type + " ")
		.append(charset + " ")
		.append(file.getBytes().length + " ")
		.append(Pttsnet.this.getFileSize(audio_file) + " ")
		.append(audio_offset)
		.append(LINE);	
		
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, file, path, audio_file, buf.toString(), 0);

		return rcode;
	}
	
	public int PTTSNET_SRFILE(PttsnetBean bean) throws IOException {
		return PTTSNET_SRFILE(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getFile(), bean.getPath(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}

	
	public int PTTSNET_SRFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		return PTTSNET_SRFILE(host, port, connection_timeout, read_timeout, file, path, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_SRFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_SRFILE(host, port, connection_timeout, read_timeout, file, path, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}
	
	/**
	 * Sends an SFILE line with path as its last field and the file string as the message. Because
	 * the exchange gets no local path, any data the reply announces is kept in SpeechBuffer, and
	 * the method still returns only 0 or a negative code.
	 */
	public int PTTSNET_SRFILE(String host, String port, int connection_timeout, int read_timeout,
			String file, String path, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{

		StringBuffer buf = new StringBuffer();
		buf.append("SFILE " + language + " ").append(speakerid + " ")
		.append(sformat + " ").append(pitch + " ")
		.append(speed + " ").append(volume + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(nflag + " ")
		.append(content_type + " ")
		.append(charset + " ")
		.append(file.getBytes().length + " ")
		.append(Pttsnet.this.getFileSize(audio_file) + " ")
		.append(audio_offset + " ")
		.append(path)
		.append(LINE);	

		// the server stores the result itself, so no local path is passed
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, file, null, audio_file, buf.toString(), 0);

		return rcode;
	}
	
	/**
	 * Requests speech synthesis of the given file content; the voice data is stored in SpeechBuffer.
	 *
	 * @return size of the converted voice data, otherwise an error code (under 0)
	 */
	public int PTTSNET_SBUFFER(PttsnetBean bean) throws IOException {
		return PTTSNET_SBUFFER(bean.getHost(), bean.getPort(), bean.getConnection_timeout(), bean.getRead_timeout(), bean.getFile(), bean.getLanguage(), bean.getSpeakerid(), bean.getSformat(), bean.getPitch(), bean.getSpeed(), bean.getVolume(), bean.getNflag(), bean.getContent_type(), bean.getCharset(), bean.getAudio_file(), bean.getAudio_offset());
	}
	
	public int PTTSNET_SBUFFER(String host, String port, int connection_timeout, int read_timeout,
			String file, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag)
			throws IOException {
		return PTTSNET_SBUFFER(host, port, connection_timeout, read_timeout, file, language, speakerid, sformat, pitch, speed, volume, nflag, 0, 0, "", 0);
	}
	
	public int PTTSNET_SBUFFER(String host, String port, int connection_timeout, int read_timeout,
			String file, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset) throws IOException {
		return PTTSNET_SBUFFER(host, port, connection_timeout, read_timeout, file, language, speakerid, sformat, pitch, speed, volume, nflag, content_type, charset, "", 0);
	}
	
	/**
	 * Sends the same SBUFFER line as PTTSNET_SFILE but with no local path, so the audio lands in
	 * SpeechBuffer and its length is returned; a reply with no data returns 0.
	 */
	public int PTTSNET_SBUFFER(String host, String port, int connection_timeout, int read_timeout,
			String file, int language, int speakerid, int sformat, int pitch, int speed, int volume, int nflag,
			int content_type, int charset, String audio_file, int audio_offset)throws IOException{
	
		StringBuffer buf = new StringBuffer();
		buf.append("SBUFFER " + language + " ").append(speakerid + " ")
		.append(sformat + " ").append(pitch + " ")
		.append(speed + " ").append(volume + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(-1 + " ")
		.append(nflag + " ")
		.append(content_type + " ")
		.append(charset + " ")
		.append(file.getBytes().length + " ")
		.append(Pttsnet.this.getFileSize(audio_file) + " ")
		.append(audio_offset)
		.append(LINE);	
		
		int rcode = PttsNetCommunicator(host, port, connection_timeout, read_timeout, file, null, audio_file, buf.toString(), 0);
	
		if (rcode >= 0) {
			rcode = SpeechBuffer == null ? 0 : SpeechBuffer.length;
		}

		return rcode;
	}
	
    /**
     * Runs one complete synthesis exchange on a fresh connection. It connects, sends the command
     * line and checks its reply, sends the message plus any audio file, and reads the announced
     * audio to path or into SpeechBuffer. Returns 0 on success, -1 for a null message, -2 when
     * connecting fails, or the code of the PttsnetException raised by either helper.
     */
    private int PttsNetCommunicator(String host, String port, int connection_timeout, int read_timeout,
    		String msg, String path, String audio_file, String command, int charset) {
        int rcode = 0;
        
        // Both result fields are cleared before the null check, so even a rejected call leaves
        // SpeechBuffer and errorMsg null.
        SpeechBuffer = null;
        errorMsg = null;
        
        Communicator comm = null;
        
        if (msg == null) {
        	return -1;
        }
        
        try {
			comm = new Communicator();
			
			try {
				long s_time = System.currentTimeMillis();
				// connect_time is measured around the connect alone and is kept only when the
				// connect succeeds.
				comm.connect(host, port, connection_timeout, read_timeout);
				connect_time = System.currentTimeMillis() - s_time;
			} catch (Exception e) {
				log(e.toString());
				
				errorMsg = e.getMessage();
				return -2;
			}

			// The data timer starts after the connection is up, so data_time covers only the
			// command, message and data transfer.
			long s_time = System.currentTimeMillis();
			
			// Mode 1 expects a one-digit code such as "+OK 0". No path is passed here, so any data
			// this reply announces goes to SpeechBuffer, where the message reply can later replace
			// it when it also announces data and no path is set.
			rcode = sendSocketCommand(comm, command, null, null, 1);
			if (rcode < 0) {
				return rcode;
			}
			
			// The charset is forwarded to sendMessage; the SBUFFER and SFILE callers always pass 0
			// here.
			rcode = sendSocketMessage(comm, msg, path, audio_file, charset);
			if (rcode < 0) {
				return rcode;
			}
			
			data_time = System.currentTimeMillis() - s_time;
		} catch(PttsnetException ex) {
			log(ex.getErrorMsg());
			
			errorMsg = ex.getErrorMsg();
			rcode = ex.getErrorNo();
			return rcode; 
		} finally {
			// The connection is closed on every exit, including the early returns.
			if (comm != null) {
				try {
					comm.close();
				} catch (Exception e) {
					log(e.toString());
				}
			}
		}
		
        // Success always returns 0; the BUFFER-style callers take their result from SpeechBuffer
        // instead.
        return 0;
    }
    
    /**
     * Sends a command line, then reads and checks one reply with the same codes as
     * sendControlCommand. Mode 1 reads one digit at index 4, mode 2 reads the number after "+OK "
     * up to the last space, and any other mode leaves the count at 0. A nonzero count then reads
     * that many bytes into SpeechBuffer, or passes path to readData when a path is given; a read
     * failure raises -6. It returns 0 whenever it does not throw.
     */
    private int sendSocketCommand(Communicator comm, String command,
    		String path, String audio_file, int mode) throws PttsnetException {
    	int rcode = 0;
    	String receiveMessage = null;
    	
    	log("COMMAND=" + command);
    	
    	try {
			comm.sendCommand(command);
		} catch(Exception e) {
			throw new PttsnetException(e, -4, e.toString());
		}
    	
		try {
			receiveMessage = comm.receiveMessage();
			log("RET=" + receiveMessage);
		} catch(Exception e) {
			throw new PttsnetException(e, -5, e.toString());
		}
		
		if (receiveMessage == null || receiveMessage.length() == 0) {
			throw new PttsnetException(-3, "Server\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0370\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
		
		if (receiveMessage.substring(0,4).equals("-ERR")) {
			throw new PttsnetException(-6, receiveMessage);
		} else if (!receiveMessage.substring(0,3).equals("+OK")) {
			throw new PttsnetException(-4, "Server\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07f8\ufffd\u01fe\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
		
		switch (mode) {
			case 1:
				// Only the character at index 4 counts: "+OK 3" gives 3 and three data bytes are
				// then read, while "+OK 12" would give 1.
				rcode = Integer.parseInt(receiveMessage.substring(4,5));
				break;
			case 2:
				 // lastIndexOf(" ") is 3 when the only space is the one after "+OK", so "+OK 512"
				 // parses "512"; with more fields, as in "+OK 512 7", the number ends at the last
				 // space and again gives 512.
				 if ( receiveMessage.lastIndexOf( SPACE ) < 4 )
					 rcode = Integer.parseInt(receiveMessage.substring(4, receiveMessage.length() ));
				 else
					 rcode = Integer.parseInt(receiveMessage.substring(4, receiveMessage.lastIndexOf(SPACE)));
				
				break;
		}
		
		// A zero count skips the read and leaves SpeechBuffer as the caller set it.
		if (rcode != 0) {
			try {
				if (path != null) {
					comm.readData(path);
				} else {
					byte[] rdata = null;
					rdata = comm.readData(rcode);
					SpeechBuffer = rdata;
				}
			} catch (Exception e) {
				log(e.toString());
				throw new PttsnetException(e, -6, e.toString());
			}
		}
    	return 0;
    }
    
    /**
     * Sends the message with the given charset and, when an audio file is named, streams that file
     * right after it. It then reads and checks the reply as sendSocketCommand does and parses the
     * byte count the way mode 2 does; a nonzero count is read to path or into SpeechBuffer.
     * Sending, including the stream, fails with -4, receiving with -5, the reply checks with -3,
     * -6 or -4, and the data read with -6.
     */
    private int sendSocketMessage(Communicator comm, String s, String path, String audio_file, int charset)throws PttsnetException {
    	
		String receiveMessage = null;
		
		int len =0;
		
    	log("MESSAGE=" + s);

    	try 
		{
			comm.sendMessage(s, charset);
			// Null and empty names both skip the stream; the size already announced on the command
			// line came from getFileSize on the same name, which gives 0 in both cases.
			if (audio_file != null && audio_file.length() !=0){
				comm.sendStream(audio_file); // (audio_file data send)
			}
		}
		catch(Exception e) 
		{
			throw new PttsnetException(e, -4, e.toString());
		}
		
		try 
		{
			receiveMessage = comm.receiveMessage();
			log("RET=" + receiveMessage);
		} catch(Exception e) {
			throw new PttsnetException(e, -5, e.toString());
		}
		
		if (receiveMessage == null || receiveMessage.length() == 0) {
			throw new PttsnetException(-3, "Server\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0370\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
		
		if (receiveMessage.substring(0,4).equals("-ERR")) {
			throw new PttsnetException(-6, receiveMessage);
		} else if (!receiveMessage.substring(0,3).equals("+OK")) {
			throw new PttsnetException(-4, "Server\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07f8\ufffd\u01fe\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}

		// Uses the same count parsing as mode 2 of sendSocketCommand, so the reply must carry a
		// number right after "+OK ".
		if ( receiveMessage.lastIndexOf( SPACE ) < 4 )
			len = Integer.parseInt(receiveMessage.substring(4, receiveMessage.length() ));
		else
			len = Integer.parseInt(receiveMessage.substring(4, receiveMessage.lastIndexOf(SPACE)));
		
		if (len != 0) {
			try {
				if (path != null) {
					comm.readData(path);
				} else {
					byte[] rdata = null;
					rdata = comm.readData(len);
					SpeechBuffer = rdata;
				}
			} catch (Exception e) {
				log(e.toString());
				throw new PttsnetException(e, -6, e.toString());
			}
		}

	    return 0;
    }
    
   /**
    * Writes buf to fname, creating or truncating the file, and returns 0; any failure is rethrown
    * once the finally block has closed both streams.
    */
   public int writeToFile(String fname, byte[] buf) throws Exception {
    	
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			File file = new File(fname);
			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			dos.write(buf);
		
			// The streams are closed here and again in finally; closing an already closed stream
			// has no effect, and any exception from the second close is ignored.
			dos.close();
			fos.close();
			
		} catch(Exception e) {
			throw e;
		} finally {
			if (dos != null) {
				try { dos.close(); } catch (Exception e) { }
			}
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
			}
		}
		return 0;	
    }
    
    /**
     * Supplies the audio-size field of the command lines: 0 for a null or empty name, 0 for a
     * missing file because File.length returns 0 then, and 0 for any exception, which is
     * swallowed.
     */
    private long getFileSize(String fname) {
    	long ret = 0;
    	try {
    		if (fname != null && fname.length() !=0) {
    			File f = new File(fname);
    			ret = f.length();
    			return  ret;    			 
    		}
    	} catch (Exception e) {}
    	
    	return ret;
    }
    
    /**
     * Returns the time taken to connect to the server.
     *
     * @return server connection time (millisec)
     */
    public long getConnectTime() {return connect_time;}
    /**
     * Returns the time taken to send the request and receive the converted data.
     *
     * @return server work time (millisec)
     */
    public long getDataTime() {return data_time;}
    
}
