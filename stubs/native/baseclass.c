/*
 * Stand-in for the app's native library "baseclass" (JNI for cn.calrilia.check.util.NativeUtil).
 * Not the original library: it points the app at the server stand-in (stubs/java/checkserver)
 * and does its own plain tracking, quality check and watermark, written from the callers.
 * Built by build/prepare.sh with gcc into target/native/libbaseclass.so (portable C, no intrinsics).
 *
 * getUrl: base address from the environment variable CHECK_SERVER (no trailing slash),
 * default https://127.0.0.1:18443, plus one path per code (GET codes carry a query template).
 *
 * track: returns {x1, y1, x2, y2}, the box's first column, first row, last column + 1 and
 * last row + 1 in the NV21 frame's own columns and rows; Face.setValue rotates it.
 *
 * enCodeHideInfo writes a 24-bit BMP:
 *   14-byte file header: "BM", file size (u32 LE), 0 (u32), pixel offset 54 (u32 LE);
 *   40-byte BITMAPINFOHEADER: 40, width, height (positive: rows bottom-up), 1 plane, 24 bits,
 *   BI_RGB (0), pixel array size, 2835, 2835, 0, 0 (all little-endian);
 *   pixel array from offset 54: image rows from the last (row h-1) up to the first (row 0),
 *   each row w pixels as B, G, R, then zero bytes up to a multiple of 4.
 * Hidden text: the payload is a 32-bit big-endian length N, then the text's N UTF-8 bytes.
 * Its bits, most significant bit of each payload byte first, replace the least significant
 * bit of the colour bytes in the order they stand in the pixel array (padding bytes skipped):
 * bit k goes into colour byte k. Colour bytes after the payload keep their own value.
 * The image must hold 32 + 8 * N colour bytes, else nothing is written and 0 is returned.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_SERVER "https://127.0.0.1:18443"

/* the tracker's state, set by init */
static int track_w = 0;
static int track_h = 0;
static unsigned char *track_mask = NULL;
static int *track_cols = NULL;
static int *track_rows = NULL;

static const char *url_path(int code)
{
	switch (code) {
	case -1: return "/api/check_update?version_code=%s";
	case 0: return "/api/check_update?version_code=%s&rule_version_code=%s&v=%s&user_info_version=%s&user_id=%s&company_id=%s&imei=%s";
	case 1: return "/api/sms_code?phone=%s&company_tag=%s&imei=%s&version_code=%s";
	case 2: return "/api/bind?phone=%s&company_tag=%s&imei=%s&v=%s&version_code=%s";
	case 4: return "/api/checkin";
	case 5: return "/api/complaint";
	case 6: return "/api/record?version_code=%s&company_id=%s&user_id=%s&imei=%s&v=%s&start=%s&end=%s";
	case 7: return "/api/addr_list?version_code=%s&imei=%s&user_id=%s&company_id=%s&v=%s&addr_list_version=%s&download_image=%s";
	case 8: return "/api/head_image";
	case 9: return "/api/advise";
	case 10: return "/api/register";
	case 11: return "/api/today_record?version_code=%s&company_id=%s&user_id=%s&imei=%s&v=%s";
	case 12: return "/api/intranet?phone=%s&imei=%s&version_code=%s&company_id=%s&v=%s&bssid=%s&ip=%s";
	default: return "";
	}
}

JNIEXPORT jstring JNICALL Java_cn_calrilia_check_util_NativeUtil_getUrl(JNIEnv *env, jclass cls, jint code)
{
	const char *base = getenv("CHECK_SERVER");
	const char *path = url_path(code);
	char *url;
	jstring s;

	if (base == NULL || base[0] == '\0')
		base = DEFAULT_SERVER;
	url = malloc(strlen(base) + strlen(path) + 1);
	if (url == NULL)
		return NULL;
	strcpy(url, base);
	strcat(url, path);
	s = (*env)->NewStringUTF(env, url);
	free(url);
	return s;
}

JNIEXPORT jstring JNICALL Java_cn_calrilia_check_util_NativeUtil_getPsw(JNIEnv *env, jclass cls)
{
	/* password of the truststore res/raw/faceapp_v1 */
	return (*env)->NewStringUTF(env, "calrilia-v1");
}

/* ((k * 31 + sum of detail's UTF-16 chars) mod 1000000 + 1000000) mod 1000000 */
JNIEXPORT jint JNICALL Java_cn_calrilia_check_util_NativeUtil_getVerfiyCode(JNIEnv *env, jclass cls,
		jint k, jstring detail)
{
	long long sum = 0;
	long long v;

	if (detail != NULL) {
		jsize n = (*env)->GetStringLength(env, detail);
		const jchar *c = (*env)->GetStringChars(env, detail, NULL);
		jsize i;
		if (c == NULL)
			return 0;
		for (i = 0; i < n; i++)
			sum += c[i];
		(*env)->ReleaseStringChars(env, detail, c);
	}
	v = ((long long) k * 31 + sum) % 1000000;
	return (jint) ((v + 1000000) % 1000000);
}

static void free_tracker(void)
{
	free(track_mask);
	free(track_cols);
	free(track_rows);
	track_mask = NULL;
	track_cols = NULL;
	track_rows = NULL;
	track_w = 0;
	track_h = 0;
}

/* may run again on a later frame (the callers' setup block repeats), so it frees first */
JNIEXPORT jint JNICALL Java_cn_calrilia_check_util_NativeUtil_init(JNIEnv *env, jclass cls, jint w, jint h)
{
	free_tracker();
	if (w <= 0 || h <= 0)
		return -1;
	track_mask = malloc((size_t) w * h);
	track_cols = malloc(sizeof(int) * w);
	track_rows = malloc(sizeof(int) * h);
	if (track_mask == NULL || track_cols == NULL || track_rows == NULL) {
		free_tracker();
		return -1;
	}
	track_w = w;
	track_h = h;
	return 0;
}

JNIEXPORT void JNICALL Java_cn_calrilia_check_util_NativeUtil_unInit(JNIEnv *env, jclass cls)
{
	free_tracker();
}

/* marked pixels per column and per row inside columns x1..x2 and rows y1..y2 */
static void count_marks(int x1, int y1, int x2, int y2)
{
	int x, y;

	memset(track_cols, 0, sizeof(int) * track_w);
	memset(track_rows, 0, sizeof(int) * track_h);
	for (y = y1; y <= y2; y++) {
		const unsigned char *m = track_mask + (size_t) y * track_w;
		for (x = x1; x <= x2; x++) {
			if (m[x]) {
				track_cols[x]++;
				track_rows[y]++;
			}
		}
	}
}

/* longest run of counts >= min, bridging gaps of up to gap entries; 0 when there is none */
static int longest_run(const int *cnt, int n, int min, int gap, int *start, int *end)
{
	int i, s = -1, last = -1, found = 0;

	for (i = 0; i < n; i++) {
		if (cnt[i] < min)
			continue;
		if (s < 0 || i - last - 1 > gap)
			s = i;
		last = i;
		if (!found || last - s > *end - *start) {
			*start = s;
			*end = last;
			found = 1;
		}
	}
	return found;
}

/*
 * The background is the mean luma of a band along the frame's border; a pixel stands out when
 * |luma - background| > 32 + 2 * (mean deviation of the band). Columns count when they hold at
 * least h/32 marked pixels and rows at least w/32 (sparse noise drops out); the box is the
 * longest run of such columns, then of such rows within it, then of columns within those rows.
 * Boxes under 1/16 of the frame's width or height give null.
 */
JNIEXPORT jintArray JNICALL Java_cn_calrilia_check_util_NativeUtil_track(JNIEnv *env, jclass cls, jbyteArray nv21)
{
	int w = track_w, h = track_h;
	int band, x, y, thr, minCol, minRow, gapX, gapY;
	int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	long long sum = 0, n = 0;
	double bg, dev = 0;
	unsigned char *yp;
	jint box[4];
	jintArray out;

	if (track_mask == NULL || nv21 == NULL || (*env)->GetArrayLength(env, nv21) < w * h)
		return NULL;
	yp = (*env)->GetPrimitiveArrayCritical(env, nv21, NULL);
	if (yp == NULL)
		return NULL;

	band = (w < h ? w : h) / 32;
	if (band < 1)
		band = 1;
	for (y = 0; y < h; y++) {
		int step = (y < band || y >= h - band) ? 1 : w - 2 * band;
		for (x = 0; x < w; x += (x < band || x >= w - band) ? 1 : step) {
			sum += yp[(size_t) y * w + x];
			n++;
		}
	}
	bg = (double) sum / n;
	for (y = 0; y < h; y++) {
		int step = (y < band || y >= h - band) ? 1 : w - 2 * band;
		for (x = 0; x < w; x += (x < band || x >= w - band) ? 1 : step) {
			double d = yp[(size_t) y * w + x] - bg;
			dev += d < 0 ? -d : d;
		}
	}
	thr = 32 + (int) (2 * dev / n);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			double d = yp[(size_t) y * w + x] - bg;
			track_mask[(size_t) y * w + x] = (d > thr || d < -thr);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, nv21, yp, JNI_ABORT);

	minCol = h / 32 > 2 ? h / 32 : 2;
	minRow = w / 32 > 2 ? w / 32 : 2;
	gapX = w / 64;
	gapY = h / 64;
	count_marks(0, 0, w - 1, h - 1);
	if (!longest_run(track_cols, w, minCol, gapX, &x1, &x2))
		return NULL;
	count_marks(x1, 0, x2, h - 1);
	if (!longest_run(track_rows, h, minRow, gapY, &y1, &y2))
		return NULL;
	count_marks(0, y1, w - 1, y2);
	if (!longest_run(track_cols, w, minCol, gapX, &x1, &x2))
		return NULL;
	x2++;
	y2++;
	if (x2 - x1 < w / 16 || y2 - y1 < h / 16)
		return NULL;

	box[0] = x1;
	box[1] = y1;
	box[2] = x2;
	box[3] = y2;
	out = (*env)->NewIntArray(env, 4);
	if (out != NULL)
		(*env)->SetIntArrayRegion(env, out, 0, 4, box);
	return out;
}

static double brightness(const unsigned char *p)
{
	return 0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2];
}

/*
 * rgb: w * h pixels of R, G, B. The callers' (stride, method, threshold) are (high, low, blur):
 * mean brightness above high gives 1, below low gives 2, a mean absolute difference of
 * horizontally and vertically neighbouring pixels' brightness below blur gives 3, else 0.
 * -1 when the array is shorter than the image.
 */
JNIEXPORT jint JNICALL Java_cn_calrilia_check_util_NativeUtil_qualityCheck(JNIEnv *env, jclass cls,
		jbyteArray rgb, jint w, jint h, jint high, jint low, jdouble blur)
{
	unsigned char *p;
	double mean = 0, diff = 0, *rows, *row, *prev;
	long long pairs = 0;
	int x, y, result;

	if (rgb == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, rgb) < w * h * 3)
		return -1;
	rows = malloc(sizeof(double) * w * 2);
	if (rows == NULL)
		return -1;
	row = rows;
	prev = rows + w;
	p = (*env)->GetPrimitiveArrayCritical(env, rgb, NULL);
	if (p == NULL) {
		free(rows);
		return -1;
	}
	for (y = 0; y < h; y++) {
		double *t;
		for (x = 0; x < w; x++) {
			double b = brightness(p + ((size_t) y * w + x) * 3);
			row[x] = b;
			mean += b;
			if (x > 0) {
				diff += b > row[x - 1] ? b - row[x - 1] : row[x - 1] - b;
				pairs++;
			}
			if (y > 0) {
				diff += b > prev[x] ? b - prev[x] : prev[x] - b;
				pairs++;
			}
		}
		t = prev;
		prev = row;
		row = t;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, rgb, p, JNI_ABORT);
	free(rows);

	mean /= (double) w * h;
	if (mean > high)
		result = 1;
	else if (mean < low)
		result = 2;
	else if ((pairs > 0 ? diff / pairs : 0) < blur)
		result = 3;
	else
		result = 0;
	return result;
}

/* the string's UTF-16 chars as UTF-8 (surrogate pairs joined), with 4 spare bytes at the end;
 * *len gets the byte count */
static unsigned char *utf8_of(JNIEnv *env, jstring text, int *len)
{
	jsize n = (*env)->GetStringLength(env, text);
	const jchar *c = (*env)->GetStringChars(env, text, NULL);
	unsigned char *out;
	int i, k = 0;

	if (c == NULL)
		return NULL;
	out = malloc((size_t) n * 3 + 4);
	if (out == NULL) {
		(*env)->ReleaseStringChars(env, text, c);
		return NULL;
	}
	for (i = 0; i < n; i++) {
		unsigned int u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000) {
			u = 0x10000 + ((u - 0xD800) << 10) + (c[i + 1] - 0xDC00);
			i++;
		}
		if (u < 0x80) {
			out[k++] = u;
		} else if (u < 0x800) {
			out[k++] = 0xC0 | (u >> 6);
			out[k++] = 0x80 | (u & 0x3F);
		} else if (u < 0x10000) {
			out[k++] = 0xE0 | (u >> 12);
			out[k++] = 0x80 | ((u >> 6) & 0x3F);
			out[k++] = 0x80 | (u & 0x3F);
		} else {
			out[k++] = 0xF0 | (u >> 18);
			out[k++] = 0x80 | ((u >> 12) & 0x3F);
			out[k++] = 0x80 | ((u >> 6) & 0x3F);
			out[k++] = 0x80 | (u & 0x3F);
		}
	}
	(*env)->ReleaseStringChars(env, text, c);
	*len = k;
	return out;
}

static void put32(unsigned char *b, unsigned int v)
{
	b[0] = v;
	b[1] = v >> 8;
	b[2] = v >> 16;
	b[3] = v >> 24;
}

/* see the layout at the top of this file */
JNIEXPORT jint JNICALL Java_cn_calrilia_check_util_NativeUtil_enCodeHideInfo(JNIEnv *env, jclass cls,
		jstring text, jbyteArray rgb, jint w, jint h, jstring filename)
{
	unsigned char head[54], *msg, *pix, *rowbuf;
	const char *path;
	int len, rowsize, x, y, c, ok = 1;
	long long bit = 0, bits;
	FILE *f;

	if (text == NULL || rgb == NULL || filename == NULL || w <= 0 || h <= 0
			|| (*env)->GetArrayLength(env, rgb) < w * h * 3)
		return 0;
	msg = utf8_of(env, text, &len);
	if (msg == NULL)
		return 0;
	/* 4 length bytes in front of the text */
	memmove(msg + 4, msg, len);
	msg[0] = len >> 24;
	msg[1] = len >> 16;
	msg[2] = len >> 8;
	msg[3] = len;
	bits = (long long) (len + 4) * 8;
	if (bits > (long long) w * h * 3) {
		free(msg);
		return 0;
	}

	rowsize = (w * 3 + 3) & ~3;
	memset(head, 0, sizeof(head));
	head[0] = 'B';
	head[1] = 'M';
	put32(head + 2, 54 + (unsigned int) rowsize * h);
	put32(head + 10, 54);
	put32(head + 14, 40);
	put32(head + 18, w);
	put32(head + 22, h);
	head[26] = 1;
	head[28] = 24;
	put32(head + 34, (unsigned int) rowsize * h);
	put32(head + 38, 2835);
	put32(head + 42, 2835);

	rowbuf = calloc(rowsize, 1);
	path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (rowbuf == NULL || path == NULL) {
		free(rowbuf);
		free(msg);
		if (path != NULL)
			(*env)->ReleaseStringUTFChars(env, filename, path);
		return 0;
	}
	f = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (f == NULL) {
		free(rowbuf);
		free(msg);
		return 0;
	}
	ok = fwrite(head, 1, sizeof(head), f) == sizeof(head);

	pix = (unsigned char *) (*env)->GetByteArrayElements(env, rgb, NULL);
	if (pix == NULL)
		ok = 0;
	for (y = h - 1; ok && y >= 0; y--) {
		const unsigned char *src = pix + (size_t) y * w * 3;
		for (x = 0; x < w; x++) {
			for (c = 0; c < 3; c++) {
				/* B, G, R from R, G, B */
				unsigned char v = src[x * 3 + 2 - c];
				if (bit < bits) {
					v = (v & 0xFE) | ((msg[bit >> 3] >> (7 - (bit & 7))) & 1);
					bit++;
				}
				rowbuf[x * 3 + c] = v;
			}
		}
		ok = fwrite(rowbuf, 1, rowsize, f) == (size_t) rowsize;
	}
	if (pix != NULL)
		(*env)->ReleaseByteArrayElements(env, rgb, (jbyte *) pix, JNI_ABORT);
	if (fclose(f) != 0)
		ok = 0;
	free(rowbuf);
	free(msg);
	return ok ? 1 : 0;
}
