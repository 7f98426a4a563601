/*
 * Renders a textured model spinning about the Z axis with OpenGL ES 1.0. The model is parsed from
 * an XML resource into a static DrawModel shared by all instances. The texture is loaded on the GL
 * thread when the surface is created. Each frame clears the buffers, draws the model at the
 * current angle and then advances the angle.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ClearRenderer implements GLSurfaceView.Renderer 
{
	private ClearGLSurfaceView view;
	
    private float angleZ=0;
    private float angleY=0;
    
    private static DrawModel model;
    private int [] mTexture = new int[1];
    
    private int texture;
    
    private Context context;

	/**
	 * Only the first construction parses modelXml; later renderers reuse that model even when
	 * given another resource.
	 */
	public ClearRenderer(Context context, ClearGLSurfaceView view,int modelXml,int texture) 
	{
		this.texture=texture;
		this.view=view;
		this.context=context;
		if(model==null)
		{
			model=new DrawModel(context.getResources().getXml(modelXml));
		}
	}
	
	/**
	 * Generates one texture name into mTexture, binds it and uploads the decoded bitmap at level
	 * 0; the bitmap can be recycled right after, because glTexImage2D copies the pixels.
	 */
	private void loadTexture(GL10 gl, Context mContext,int mTex) 
	{
		gl.glGenTextures(1, mTexture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mTex);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		}
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
         //setup projection mode and flush cache
     gl.glLoadIdentity();
    
     //camera
     GLU.gluPerspective(gl, 25.0f, 1.0f * view.getWidth() / view.getHeight(), 1f, 100f);

     // Eye at (0,-9,1) looking at the origin.
     GLU.gluLookAt(gl, 0f,-9f,1f,0f,0f,0f,0f,1f,1f);

     //enable states
     gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);  
     gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
     gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
     
     gl.glEnable(GL10.GL_DEPTH_TEST);
     
     gl.glEnable(GL10.GL_TEXTURE_2D);  
     loadTexture(gl,context,texture);
 			
     // These filter settings apply to whichever texture is bound, so they must follow loadTexture.
     gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
     gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
 			
     gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    

    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
            gl.glViewport(0, 0, width, height);
    }
    @Override
    public void onDrawFrame(GL10 gl) 
    {
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	
            gl.glPushMatrix();
            gl.glRotatef(angleZ, 0, 0, 1);
            model.draw(gl);
            gl.glPopMatrix();
            // At 0.6 degrees per frame, one full turn takes 600 frames.
            angleZ += 0.6f;
    }        
}
