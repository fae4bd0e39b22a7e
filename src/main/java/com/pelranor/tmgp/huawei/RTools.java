/*
 * Looks up Android resource IDs by type and name at run time instead of through the generated R
 * class. Ini must be called first with the host activity; it stores the activity and its package
 * name, which every lookup hands to Resources.getIdentifier.
 */
package com.pelranor.tmgp.huawei;

import android.app.Activity;

public class RTools {
    private static String m_strPackageName = "";
    private static Activity m_mainActivity = null;

    public static void Ini( Activity mainActivity_arg )
    {
        m_mainActivity = mainActivity_arg;
        m_strPackageName = m_mainActivity.getPackageName();
    }

    private static int getResouceID( String typeName, String strResourceName )
    {
        // getIdentifier returns 0 when the package has no resource of that type and name, so a
        // misspelt name gives 0, not an exception.
        return m_mainActivity.getResources().getIdentifier( strResourceName,typeName,m_strPackageName );
    }

    public static int getDrawable( String strPngName )
    {
        return getResouceID("drawable",strPngName);
    }
    public static int getID( String strIDName )
    {
        return getResouceID("id",strIDName);
    }
    public static int getLayout( String strLayoutName )
    {
        return getResouceID("layout",strLayoutName);
    }
    public static int getStyle( String strStyleName )
    {
        return getResouceID("style",strStyleName);
    }
    public static int getSring( String strStringName )
    {
        return getResouceID("string",strStringName);
    }
    public static int getColor( String strStringName )
    {
        return getResouceID("color",strStringName);
    }
   
}
