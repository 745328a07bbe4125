/*
 * Bitmap helpers: building an opaque ARGB bitmap from a packed RGB byte array, writing a bitmap as
 * a JPEG file after creating the app folder on external storage, and encoding a bitmap to PNG
 * bytes.
 */
package cn.calrilia.check.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapUtils {
	
	public static final String path = Environment.getExternalStorageDirectory().getPath() + "/facecheckin";
	/**
	 * saveBitmapToFile creates this path with mkdirs, so it becomes a directory.
	 */
	private static final String nomediaPath = Environment.getExternalStorageDirectory().getPath() + "/facecheckin/.nomedia";



	

	public static Bitmap createMyBitmap(byte[] data, int imageWidth, int imageHeight){

		// Empty input yields null here, and createMyBitmap then returns null instead of a bitmap.
		int[] colors = convertByteToColor(data);
		
		if (colors == null) {
			return null;
		}
		
        // The stride equals the width, so colors must hold at least imageWidth * imageHeight
        // values for rows to line up.
        Bitmap bmp = Bitmap.createBitmap(colors,0,imageWidth, imageWidth,
	        imageHeight,Bitmap.Config.ARGB_8888);
		return bmp;
	}

 
   

   public static int convertByteToInt(byte data) {                    
       
       // Rebuilds the unsigned value 0 to 255 from a signed byte. For example, -1 (0xFF) gives
       // high 15 and low 15, and 15 * 16 + 15 = 255.
       int heightBit =  (data>>4) & 0x0F;
       int lowBit = 0x0F & data;
       return heightBit * 16 + lowBit;
   }
   
   
   public static int[] convertByteToColor(byte[] data){
    
       int size = data.length; 

       
       if(size==0){
    	   return null;
       }
       
       // One pixel is made per three bytes, rounded up; for example, 10 bytes give 4 pixels.
       int[] color = new int[size%3==0?size/3:(size/3)+1];
       WeakReference<int[]> weakRerference = new WeakReference<int[]>(color);
       
       int red,green,blue;
       
       if (size%3==0){
           //size是3的倍数，说明没有byte[]数组中没有alpha字段
           
           for(int i=0;i<color.length;i++){
               
               // Each byte triple becomes one opaque pixel; for example, 0x10, 0x20, 0x30 becomes
               // 0xFF102030.
               red = convertByteToInt(data[i*3]);
               green = convertByteToInt(data[i*3+1]);
               blue = convertByteToInt(data[i*3+2]);
               
               //默认alpha字段为255，即不透明
               color[i] = (red<<16) | (green<<8) | blue|0xFF000000;
           }
       }else{
           //size/3 有余数，说明byte[]中有alpha字段
           
           for(int i=0;i<color.length-1;i++){
               
               // With a remainder, the last full triples are converted as usual. The 1 or 2
               // leftover bytes are ignored, and the final pixel is opaque black. For example, 10
               // bytes give three colored pixels from bytes 0 to 8, and byte 9 is unused.
               red = convertByteToInt(data[i*3]);
               green = convertByteToInt(data[i*3+1]);
               blue = convertByteToInt(data[i*3+2]);
               
              
               color[i] = (red<<16) | (green<<8) | blue|0xFF000000;
           }
           
           //对于byte[]中的alpha字段，现在还不理解是什么情况
           color[color.length-1]=0xFF000000;
       }
       
       // The local array is still strongly referenced, so get returns the same array that was
       // filled.
       return weakRerference.get();
   }
   
   
   public  static void saveBitmapToFile(Bitmap bm, String filePath){

       
       File file = new File(path);
       if(!file.exists()) {
         file.mkdirs();
       }
       
       File nomidea = new File(nomediaPath);
       if(!nomidea.exists()) {
         nomidea.mkdirs();
       }
       
       // filePath is used as given and does not have to lie inside the folder created above.
       File pictureFile = new File(filePath);
	   FileOutputStream m_fileOutputStream = null;

	   try {
	       m_fileOutputStream = new FileOutputStream(pictureFile);
	       // The JPEG is written at quality 100. A file that cannot be opened is logged and
	       // skipped, so the caller gets no signal.
	       bm.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutputStream);
	   } catch (FileNotFoundException e) {
	       e.printStackTrace();
	   } finally {
	       if (m_fileOutputStream != null) {
	           try {
	               m_fileOutputStream.close();
	           } catch (IOException e) {
	               e.printStackTrace();
	           }
	       }
	    }
       
   }
   
   public static byte[] Bitmap2Bytes(Bitmap bm) {  
       ByteArrayOutputStream baos = new ByteArrayOutputStream();  
       // PNG is lossless, so Android ignores the quality argument of 50.
       bm.compress(Bitmap.CompressFormat.PNG, 50, baos);  
       return baos.toByteArray();  
   }  
}
