/*
 * Holds image-processing parameters w, h and e, parsed from a compact style string; each field
 * stays at -1 when the string does not set it.
 */
package com.brasanor.huieryun.oss.vo;

import com.brasanor.vo.BaseVo;

import java.util.StringTokenizer;

public class ProcessStyleVo extends BaseVo {
    private static final long serialVersionUID = -556947355298449948L;
    public static final String FILE_HOME = "huieryun.objectstorage.simpleobjectstorage.filehome";
    private int w = -1;
    private int h = -1;
    private int e = -1;
    public int getW() {
        return w;
    }
    public void setW(int w) {
        this.w = w;
    }
    public int getH() {
        return h;
    }
    public void setH(int h) {
        this.h = h;
    }
    public int getE() {
        return e;
    }
    public void setE(int e) {
        this.e = e;
    }
    /**
     * Each "_"-separated token must be digits followed by one letter, so "100w_50h" gives w=100
     * and h=50. Tokens ending in other letters are ignored. A non-numeric prefix or a
     * one-character token throws NumberFormatException.
     */
    public static ProcessStyleVo parse(String styles) {
        ProcessStyleVo processStyleVo=new ProcessStyleVo();
        StringTokenizer st=new StringTokenizer(styles, "_");
        while (st.hasMoreTokens()) {
            String style=st.nextToken();
            int value=Integer.parseInt(style.substring(0,style.length()-1));
            char endChar=style.charAt(style.length()-1);
            switch (endChar) {
            case 'w':
                processStyleVo.w=value;
                break;
            case 'h':
                processStyleVo.h=value;
                break;
            case 'e':
                processStyleVo.e=value;
                break;
            }
        }
        return processStyleVo;
    }
    
}
