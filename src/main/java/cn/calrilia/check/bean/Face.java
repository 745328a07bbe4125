/*
 * Holds a face box together with a packed image buffer of 3 bytes per pixel, and does the pixel
 * work around it. setValue turns a four-value detector result into the box edges, enlargeFaceRect
 * pads the box, cutBitmap copies the boxed pixels into cutData, and getBitmapByCutData builds a
 * Bitmap from them. flip and the two rotation methods rewrite data in place. The getPreview
 * methods mirror box edges for drawing on a preview. All geometry fields use -1 for unset.
 */
package cn.calrilia.check.bean;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import cn.calrilia.check.util.BitmapUtils;

import java.util.Arrays;

public class Face implements Cloneable, Parcelable {

	// 当前bitmap的左上右下点坐标哦
	public int left = -1;
	public int top = -1;
	public int right = -1;
	public int bottom = -1;

	public int width = -1;
	public int height = -1;
	public final static int channals = 3;

	public byte[] data = null;// 完整图像像素

	public byte[] cutData = null;// 裁剪后的图像

	/**
	 * Only allocates the pixel buffer. The box and size fields stay -1, so isEmtpy stays true
	 * until setValue runs.
	 */
	public Face(int width, int height) {
		this.data = new byte[width * height * channals];
	}

	public Face(int[] result, int m_Width, int m_Height,
			boolean isFacingFront) throws Exception {
		this.setValue(result, m_Width, m_Height, isFacingFront);
	}

	public void clean() {
		this.left = -1;
		this.top = -1;
		this.right = -1;
		this.bottom = -1;
		this.width = -1;
		this.height = -1;

		if (this.data != null)
			Arrays.fill(data, (byte) 0);
		if (this.cutData != null)
			Arrays.fill(cutData, (byte) 0);
	}

	/**
	 * True only when all six geometry fields are -1, as after clean; the pixel buffers are not
	 * checked.
	 */
	public boolean isEmtpy() {
		return this.left == -1 && this.top == -1 && this.right == -1
				&& this.bottom == -1 && this.width == -1 && this.height == -1;
	}

	public void setValue(int[] result, int m_Width, int m_Height,
			boolean isFacingFront) throws Exception {

		if (result == null) {
			throw new Exception("result is null");
		}

		if (result.length != 4) {
			throw new Exception("result length should be 4=" + result.length);
		}

		// result[0] -> y
		// result[1] -> x
		// result[2] -> y
		// result[3] -> x

		if (isFacingFront) {
			// For the front camera, the y values are mirrored against m_Width and swap roles. For
			// example, m_Width 480 and result {100, 50, 200, 150} give left 50, top 280, right 150
			// and bottom 380, so width and height are 100.
			left = result[1];
			top = m_Width - result[2];
			right = result[3];
			bottom = m_Width - result[0];
		} else {
			left = result[1];
			top = result[0];
			right = result[3];
			bottom = result[2];
		}

		// x edges are bounded by m_Height and y edges by m_Width, matching the mirroring above.
		// When this throws, the edge fields keep the values just set.
		if (left < 0 || top < 0 || right > m_Height || bottom > m_Width) {
			throw new Exception("result is over width:" + m_Width + " or height:" + m_Height);
		}

		if (right <= 0 || bottom <= 0) {
			throw new Exception("result right or bottom = 0");
		}
		width = Math.abs(right - left);
		height = Math.abs(bottom - top);
	}

	// 因为数据最后需要翻转，所以点也要翻转
	public int getPreviewFlipHorizontalLeft(double ratio_width,
			int previewWidth) {
		// Both branches give 2 * previewWidth - x, a reflection about previewWidth. For example,
		// left 100, ratio 2 and previewWidth 300 give 400.
		double x = left * ratio_width;
		if (x < previewWidth) {
			x = x + ((previewWidth - x) * 2);
		} else if (x > previewWidth) {
			x = x - ((x - previewWidth) * 2);
		}
		return (int) x;
	}

	public int getPreviewFlipHorizontalRight(double ratio_width,
			int previewWidth) {
		double x = right * ratio_width;
		if (x < previewWidth) {
			x = x + ((previewWidth - x) * 2);
		} else if (x > previewWidth) {
			x = x - ((x - previewWidth) * 2);
		}
		return (int) x;
	}

	// 因为数据最后需要翻转，所以点也要翻转
	public int getPreviewFlipVerticalTop(double ratio_height, int previewHeight) {
		// Same reflection as the horizontal case, about previewHeight: the scaled y becomes 2 *
		// previewHeight - y.
		double y = top * ratio_height;
		if (y < previewHeight) {
			y = y + ((previewHeight - y) * 2);
		} else if (y > previewHeight) {
			y = y - ((y - previewHeight) * 2);
		}
		return (int) y;
	}

	public int getPreviewFlipVerticalBottom(double ratio_height,
			int previewHeight) {
		double y = bottom * ratio_height;
		if (y < previewHeight) {
			y = y + ((previewHeight - y) * 2);
		} else if (y > previewHeight) {
			y = y - ((y - previewHeight) * 2);
		}
		return (int) y;
	}

	/**
	 * 对图像进行裁剪
	 * 
	 * @param size
	 *            图像长宽
	 * @param MAX_IMAGE_WIDTH
	 *            完整图像每行像素数
	 */
	public void cutBitmap(Camera.Size size, int MAX_IMAGE_WIDTH) {

		// Sized for exactly width * height pixels of 3 bytes, which the loops fill when width
		// equals right - left and height equals bottom - top.
		this.cutData = new byte[this.width * this.height * channals];

		int k = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// data is read with a row stride of MAX_IMAGE_WIDTH pixels. For example, with
				// stride 640, pixel x 10, y 2 starts at byte 3 * 2 * 640 + 3 * 10 = 3870.
				cutData[k++] = data[channals * y * MAX_IMAGE_WIDTH + channals * x];
				cutData[k++] = data[channals * y * MAX_IMAGE_WIDTH + channals * x + 1];
				cutData[k++] = data[channals * y * MAX_IMAGE_WIDTH + channals * x + 2];
			}
		}

	}

	/**
	 * 对人脸进行扩大
	 */
	public void enlargeFaceRect(int m_Width, int m_Height) {
		int width = (right - left);
		int height = (bottom - top);
		int width_plage = (width / 10);// x轴方向，左右边分别扩大的范围
		int height_plage = (height / 6);// y轴方向，上下边分别扩大的范围

		// A box touching any frame edge is left unchanged.
		if (left <= 0 || top <= 0 || right >= m_Width || bottom >= m_Height)
			return;

		// Pads the left and right by a tenth of the width and the top and bottom by a sixth of the
		// height, clamped to the frame. For example, box 100,100 to 200,220 becomes 90,80 to
		// 210,240.
		left = (left - width_plage) < 0 ? 0 : (left - width_plage);
		top = (top - height_plage) < 0 ? 0 : (top - height_plage);
		right = (right + width_plage) > m_Width ? m_Width
				: (right + width_plage);
		bottom = (bottom + height_plage) > m_Height ? m_Height
				: (bottom + height_plage);

		this.width = Math.abs(right - left);
		this.height = Math.abs(bottom - top);
	}

	/**
	 * 每行左右翻转数据，得到镜面数据（按旋转后的宽高处理）
	 * 
	 * @param orig_width
	 *            原始宽
	 * @param orig_height
	 *            原始高
	 */
	public void flip(int orig_width, int orig_height) {
		// Treats data as orig_height pixels wide and orig_width rows high and, in every row, swaps
		// pixel j with pixel width - 1 - j channel by channel. With an odd width, the middle pixel
		// stays in place.
		int tmp;
		int height = orig_width;
		int width = orig_height;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width / 2; j++) {
				for (int k = 0; k < channals; k++) {
					tmp = data[(i * width + j) * channals + k];
					data[(i * width + j) * channals + k] = data[(i * width + width
							- j - 1) * channals + k];
					data[(i * width + width - j - 1) * channals + k] = (byte) tmp;
				}
			}
		}
	}

	public void rotation90(int orig_width, int orig_height) {
		byte[] trans;

		// A separate buffer is needed because source pixels would otherwise be overwritten before
		// they are read; the result is then copied back into data.
		trans = new byte[orig_width * orig_height * channals];

		for (int i = 0; i < orig_width; i++) {
			for (int j = 0; j < orig_height; j++) {
				for (int k = 0; k < channals; k++) {
					// Destination row i, column j takes source row j, column orig_width - 1 - i, a
					// quarter turn counter-clockwise. A single row [a b] becomes b above a, and
					// the image is now orig_height pixels wide.
					trans[(i * orig_height + j) * channals + k] = data[(j * orig_width
							+ orig_width - i - 1) * channals + k];
				}
			}
		}

		System.arraycopy(trans, 0, data, 0, orig_width * orig_height * channals);
	}

	public void rotation90N(int orig_width, int orig_height) {
		byte[] trans;

		trans = new byte[orig_width * orig_height * channals];

		for (int i = 0; i < orig_width; i++) {
			for (int j = 0; j < orig_height; j++) {
				for (int k = 0; k < channals; k++) {
					// Destination row i, column j takes source row j, column i, a transpose: the
					// row [a b] becomes a above b.
					trans[(i * orig_height + j) * channals + k] = data[(j * orig_width
							+ i) * channals + k];
				}
			}
		}

		System.arraycopy(trans, 0, data, 0, orig_width * orig_height * channals);
	}

	public String toString() {
		String to = "left=" + left + "#top=" + top + "#right=" + right
				+ "#bottom=" + bottom + "#width=" + width + "#height=" + height;
		if (data != null) {
			to += "#data.len=" + data.length;
		}
		if (cutData != null) {
			to += "#cutData.len=" + cutData.length;
		}
		return to;
	}

	public Bitmap getBitmapByCutData() {
		Bitmap bitmap = null;

		// Uses the current width and height, so cutBitmap must have run with the same box for the
		// sizes to match cutData.
		bitmap = BitmapUtils.createMyBitmap(this.cutData, this.width,
				this.height);

		return bitmap;
	}

	public Face clone() {

		Face obj = null;
		try {
			// super.clone copies the ints but shares the array references, so both buffers are
			// cloned below to keep the two objects independent.
			obj = (Face) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// deep copy
		obj.data = data == null ? null : data.clone();
		obj.cutData = cutData == null ? null : cutData.clone();

		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
