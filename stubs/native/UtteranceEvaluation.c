/*
 * Stand-in for libETRIUtteranceEvaluation.so, the native pronunciation-evaluation engine behind
 * com.mivavan.lib.UtteranceEvaluation, which can't be had. It exports the class's JNI functions
 * and works from the audio and the script it is given, without any speech model:
 *  - ProcessInputBuffer takes 16 kHz mono PCM16 (little-endian) in 10 ms frames; a frame whose RMS
 *    is at least SPEECH_RMS is speech. Once some speech has been heard, EPD_LEN_TRAILINGSILENCE
 *    frames (10 ms each) of silence end the utterance and the call returns 1.
 *  - StopProcess scores the span from the first to the last speech frame. The span is shared
 *    among the script's words by their expected length (a Hangul syllable counts 3, any other
 *    letter 1). A word scores from the share of its frames that are speech and its mean loudness,
 *    scaled by how well the spoken length matches the expected length of the script.
 *    The utterance score is the length-weighted mean of the word scores. A word is stressed (2)
 *    when it is louder than the utterance on average, else 1. The "intonation" values are the
 *    per-word loudness levels (0..100): this stand-in tracks no pitch.
 *  - Init needs the model folder <path>/kb_embedded (unpacked from res/raw/kb_embedded), else it
 *    returns null.
 * One engine state per process, as the app uses one instance at a time.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <sys/stat.h>

#define FRAME_LEN 160              /* samples in 10 ms at 16 kHz */
#define FRAME_MS 10
#define SPEECH_RMS 300.0           /* about -40 dBFS */
#define MIN_SPEECH_FRAMES 10       /* 100 ms of speech before an end can be found */
#define DEFAULT_TRAILING_FRAMES 100
#define MS_PER_WEIGHT 70           /* a Hangul syllable (weight 3) takes 210 ms */
#define SILENT_DB (-50.0)          /* mean loudness that scores 0 */
#define LOUD_DB (-20.0)            /* mean loudness that scores full */

static struct {
	int initialized;
	int trailing_frames;
	/* script */
	int n_words;
	char **words;
	int *weights;
	/* audio */
	unsigned char pending[FRAME_LEN * 2];
	int n_pending;
	float *frame_db;
	unsigned char *frame_speech;
	int n_frames, cap_frames;
	int first_speech, last_speech, speech_frames, silence_run, ended;
	/* results */
	int scored;
	int utt_score;
	int *word_score, *word_stress, *word_level;
} E;

static void clear_audio(void) {
	free(E.frame_db);
	free(E.frame_speech);
	E.frame_db = NULL;
	E.frame_speech = NULL;
	E.n_frames = E.cap_frames = 0;
	E.n_pending = 0;
	E.first_speech = E.last_speech = -1;
	E.speech_frames = E.silence_run = E.ended = 0;
	E.scored = 0;
	E.utt_score = 0;
}

static void clear_script(void) {
	int i;
	for (i = 0; i < E.n_words; i++) free(E.words[i]);
	free(E.words);
	free(E.weights);
	free(E.word_score);
	free(E.word_stress);
	free(E.word_level);
	E.words = NULL;
	E.weights = E.word_score = E.word_stress = E.word_level = NULL;
	E.n_words = 0;
}

/* expected length weight of a UTF-8 word: 3 per Hangul/CJK character, 1 per other letter or digit */
static int word_weight(const char *w) {
	int weight = 0;
	const unsigned char *p = (const unsigned char *) w;
	while (*p) {
		if (*p < 0x80) {
			if ((*p >= '0' && *p <= '9') || (*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z'))
				weight += 1;
			p++;
		} else {
			int len = (*p >= 0xF0) ? 4 : (*p >= 0xE0) ? 3 : (*p >= 0xC0) ? 2 : 1;
			weight += (len >= 3) ? 3 : 1;
			while (len-- > 0 && *p) p++;
		}
	}
	return weight > 0 ? weight : 1;
}

static void add_frame(const unsigned char *b) {
	double sum = 0, rms, db;
	int i, speech;
	for (i = 0; i < FRAME_LEN; i++) {
		short s = (short) (b[2 * i] | (b[2 * i + 1] << 8));
		sum += (double) s * s;
	}
	rms = sqrt(sum / FRAME_LEN);
	db = rms > 0 ? 20.0 * log10(rms / 32768.0) : -100.0;
	if (db < -100.0) db = -100.0;
	if (E.n_frames == E.cap_frames) {
		E.cap_frames = E.cap_frames ? E.cap_frames * 2 : 1024;
		E.frame_db = realloc(E.frame_db, E.cap_frames * sizeof(float));
		E.frame_speech = realloc(E.frame_speech, E.cap_frames);
	}
	speech = rms >= SPEECH_RMS;
	E.frame_db[E.n_frames] = (float) db;
	E.frame_speech[E.n_frames] = (unsigned char) speech;
	if (speech) {
		if (E.first_speech < 0) E.first_speech = E.n_frames;
		E.last_speech = E.n_frames;
		E.speech_frames++;
		E.silence_run = 0;
	} else if (E.first_speech >= 0) {
		E.silence_run++;
	}
	E.n_frames++;
	E.scored = 0;
	if (E.speech_frames >= MIN_SPEECH_FRAMES && E.silence_run >= E.trailing_frames)
		E.ended = 1;
}

static double clamp01(double v) {
	return v < 0 ? 0 : (v > 1 ? 1 : v);
}

static void score(void) {
	int i, total_weight = 0, span, start, spoken_ms, expected_ms;
	double length_factor, utt_db = 0, weighted = 0;
	if (E.scored || E.n_words == 0) return;
	E.scored = 1;
	for (i = 0; i < E.n_words; i++) {
		E.word_score[i] = 0;
		E.word_stress[i] = 1;
		E.word_level[i] = 0;
		total_weight += E.weights[i];
	}
	E.utt_score = 0;
	if (E.first_speech < 0) return;

	start = E.first_speech;
	span = E.last_speech - E.first_speech + 1;
	spoken_ms = span * FRAME_MS;
	expected_ms = total_weight * MS_PER_WEIGHT;
	length_factor = spoken_ms < expected_ms ? (double) spoken_ms / expected_ms : (double) expected_ms / spoken_ms;
	length_factor = sqrt(length_factor);
	for (i = 0; i < span; i++) utt_db += E.frame_db[start + i];
	utt_db /= span;

	{
		int acc = 0;
		for (i = 0; i < E.n_words; i++) {
			int from = start + (int) ((long) span * acc / total_weight);
			int to = start + (int) ((long) span * (acc + E.weights[i]) / total_weight);
			int f, voiced = 0, n;
			double db = 0, loud;
			if (to <= from) to = from + 1;
			if (to > start + span) to = start + span;
			if (from >= to) from = to - 1;
			n = to - from;
			for (f = from; f < to; f++) {
				voiced += E.frame_speech[f];
				db += E.frame_db[f];
			}
			db /= n;
			loud = clamp01((db - SILENT_DB) / (LOUD_DB - SILENT_DB));
			E.word_score[i] = (int) lround(100.0 * (0.5 * voiced / n + 0.5 * loud) * length_factor);
			E.word_stress[i] = db > utt_db ? 2 : 1;
			E.word_level[i] = (int) lround(100.0 * loud);
			weighted += (double) E.word_score[i] * E.weights[i];
			acc += E.weights[i];
		}
	}
	E.utt_score = (int) lround(weighted / total_weight);
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_Finalize(JNIEnv *env, jobject obj) {
	clear_script();
	clear_audio();
	E.initialized = 0;
	return 0;
}

/* nEncodingMethod is not used: there is only PCM16 input */
JNIEXPORT jstring JNICALL Java_com_mivavan_lib_UtteranceEvaluation_Init(JNIEnv *env, jobject obj, jstring path, jint nEncodingMethod) {
	const char *p;
	char model[4096];
	struct stat st;
	int ok;
	if (path == NULL) return NULL;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(model, sizeof(model), "%s/kb_embedded", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	ok = stat(model, &st) == 0 && S_ISDIR(st.st_mode);
	if (!ok) return NULL;
	clear_script();
	clear_audio();
	E.initialized = 1;
	E.trailing_frames = DEFAULT_TRAILING_FRAMES;
	return (*env)->NewStringUTF(env, "utterance evaluation stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_StopProcess(JNIEnv *env, jobject obj) {
	if (!E.initialized) return -1;
	score();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_SetConfig(JNIEnv *env, jobject obj, jstring key, jstring value) {
	const char *k, *v;
	int result = -1;
	if (!E.initialized || key == NULL || value == NULL) return -1;
	k = (*env)->GetStringUTFChars(env, key, NULL);
	v = (*env)->GetStringUTFChars(env, value, NULL);
	if (strcmp(k, "EPD_LEN_TRAILINGSILENCE") == 0 && atoi(v) > 0) {
		E.trailing_frames = atoi(v);
		result = 0;
	}
	(*env)->ReleaseStringUTFChars(env, key, k);
	(*env)->ReleaseStringUTFChars(env, value, v);
	return result;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_ProcessInputBuffer(JNIEnv *env, jobject obj, jbyteArray buf, jint len) {
	jbyte *b;
	int i;
	if (!E.initialized || E.n_words == 0 || buf == NULL) return -1;
	if (E.ended) return 1;
	if (len > (*env)->GetArrayLength(env, buf)) len = (*env)->GetArrayLength(env, buf);
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	for (i = 0; i < len && !E.ended; i++) {
		E.pending[E.n_pending++] = (unsigned char) b[i];
		if (E.n_pending == FRAME_LEN * 2) {
			add_frame(E.pending);
			E.n_pending = 0;
		}
	}
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	return E.ended ? 1 : 0;
}

/* a new script starts a new utterance; -1 when the engine is not ready or the script has no word */
JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_SetScriptText(JNIEnv *env, jobject obj, jstring text) {
	const char *t;
	char *copy, *tok, *save = NULL;
	int n = 0;
	if (!E.initialized || text == NULL) return -1;
	clear_script();
	clear_audio();
	t = (*env)->GetStringUTFChars(env, text, NULL);
	copy = strdup(t);
	(*env)->ReleaseStringUTFChars(env, text, t);
	for (tok = strtok_r(copy, " \t\r\n", &save); tok; tok = strtok_r(NULL, " \t\r\n", &save)) {
		E.words = realloc(E.words, (n + 1) * sizeof(char *));
		E.weights = realloc(E.weights, (n + 1) * sizeof(int));
		E.words[n] = strdup(tok);
		E.weights[n] = word_weight(tok);
		n++;
	}
	free(copy);
	E.n_words = n;
	if (n == 0) return -1;
	E.word_score = calloc(n, sizeof(int));
	E.word_stress = calloc(n, sizeof(int));
	E.word_level = calloc(n, sizeof(int));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetUttScore(JNIEnv *env, jobject obj) {
	score();
	return E.utt_score;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetNoWords(JNIEnv *env, jobject obj) {
	return E.n_words;
}

JNIEXPORT jstring JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetWordName(JNIEnv *env, jobject obj, jint i) {
	if (i < 0 || i >= E.n_words) return NULL;
	return (*env)->NewStringUTF(env, E.words[i]);
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetWordScore(JNIEnv *env, jobject obj, jint i) {
	if (i < 0 || i >= E.n_words) return -1;
	score();
	return E.word_score[i];
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetWordStress(JNIEnv *env, jobject obj, jint i) {
	if (i < 0 || i >= E.n_words) return -1;
	score();
	return E.word_stress[i];
}

/* loudness of the last frame heard, in dBFS */
JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetFrameEnergy(JNIEnv *env, jobject obj) {
	return E.n_frames > 0 ? (jint) lround(E.frame_db[E.n_frames - 1]) : -100;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetIntonationLen(JNIEnv *env, jobject obj) {
	return E.n_words;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetIntonation(JNIEnv *env, jobject obj, jint idx) {
	if (idx < 0 || idx >= E.n_words) return 0;
	score();
	return E.word_level[idx];
}

/* start and end of the speech heard, in ms from the first buffer; -1 before any speech */
JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetAsrStartTime(JNIEnv *env, jobject obj) {
	return E.first_speech < 0 ? -1 : E.first_speech * FRAME_MS;
}

JNIEXPORT jint JNICALL Java_com_mivavan_lib_UtteranceEvaluation_GetAsrEndTime(JNIEnv *env, jobject obj) {
	return E.first_speech < 0 ? -1 : (E.last_speech + 1) * FRAME_MS;
}
