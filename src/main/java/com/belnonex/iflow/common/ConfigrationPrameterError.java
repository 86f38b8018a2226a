package com.belnonex.iflow.common;

/**
 * Properties ファイルの記述誤りについての情報を提供します。
 * Errors thrown when verifying the BPM-Configuration File etc.
 * 
 */
public class ConfigrationPrameterError {
    /**
     * BPM-Dispatcherとしては参照していないパラメータが含まれている。
     */
    public static final int OBSOLETE = 1;

    /**
     * 同一パラメータが、複数記述されている。
     */
    public static final int DUPLICATED = 2;

    /**
     * BPM-Dispatcherとして、未確認のパラメータの記述が含まれている。
     */
    public static final int UNRECOGNIZED = 3;

    /**
     * エラータイプを参照します。
     */
    private int type;

    private long lineNo;
    private String propertyName;

    /**
     * Package-private, so only this package creates errors. t is one of the three constants and l
     * is the 1-based physical line where the entry ends.
     */
    ConfigrationPrameterError(int t, long l, String p) {
        type = t;
        lineNo = l;
        propertyName = p;
    }

    /**
     * エラーの種別を取得します。
     * 
     * @return エラータイプ
     */
    public int getType() {
        return type;
    }

    /**
     * エラーの発生した行数を取得します。
     * 
     * @return  エラーを発生した行番号
     */
    public long getLineNo() {
        return lineNo;
    }

    /**
     * エラーの詳細
     * 
     * @return propertyName エラーを生じたプロパティ名
     */
    public String getPropertyName() {
        return propertyName;
    }

}
