/*
 * A GLSurfaceView that builds a ClearRenderer for the given model XML and texture resource and
 * installs it as its renderer.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.opengl.GLSurfaceView;

class ClearGLSurfaceView extends GLSurfaceView 
{
    ClearRenderer mRenderer;

    public ClearGLSurfaceView(Context context,int modelXml,int texture) 
    {
        super(context);
        mRenderer = new ClearRenderer(context,this,modelXml,texture);
        
        setRenderer(mRenderer);
    }
}
