/*
 * Reads a text file bundled in the app's assets through the application instance's AssetManager,
 * decodes it as UTF-8 and returns the whole content as one string.
 */
package com.velnoza.logomaker.util;

import com.velnoza.logomaker.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {  
    public static String readAssetText(String path) throws IOException {
        String result = "";
        InputStream is = null;
        InputStreamReader isr = null;

        // An open failure is passed on to the caller as the declared IOException.
        try {
            is = MyApplication.instance.getAssets().open(path);
            isr = new InputStreamReader(is,"UTF-8");
        } catch (IOException e) {
            throw e;
        }  
        
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
              
        // readLine drops line terminators and none are added back, so an asset holding "a", a
        // newline, then "b" comes back as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        result = sb.toString();
        br.close();
        
        isr.close();
        return result;  
    }
}
