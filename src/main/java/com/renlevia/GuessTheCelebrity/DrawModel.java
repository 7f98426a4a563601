/*
 * Parses a model from an XML resource into direct, native-order buffers and draws it with OpenGL
 * ES 1.x as indexed triangles. The constructor walks the pull-parser events once and remembers the
 * open element, so that element's text goes to the matching buffer; it closes the parser however
 * parsing ends. draw then points GL at whichever buffers were filled and issues one glDrawElements
 * over indexCount indices.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model read from an XML resource and drawn as indexed triangles. The form is
 * <model><vertices>x y z ...</vertices><colors>r g b a ...</colors><texcoords>u v ...</texcoords>
 * <indices>0 1 2 ...</indices></model>, numbers separated by spaces or commas.
 */
class DrawModel 
{
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer textureBuffer;
	private ShortBuffer indexBuffer;
	private int indexCount;

	public DrawModel(XmlResourceParser parser) 
	{
		try
		{
			String tag = null;
			// tag is cleared on each end tag, so text straight after a closing tag is skipped;
			// text in any other element is split but matches none of the four names.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
				}
				else if (event == XmlPullParser.TEXT && tag != null)
				{
					// Trimming first stops a leading separator from making an empty first token;
					// "1, 2 3" gives three tokens.
					String[] numbers = parser.getText().trim().split("[\\s,]+");
					if (tag.equals("vertices"))
						vertexBuffer = toFloatBuffer(numbers);
					else if (tag.equals("colors"))
						colorBuffer = toFloatBuffer(numbers);
					else if (tag.equals("texcoords"))
						textureBuffer = toFloatBuffer(numbers);
					else if (tag.equals("indices"))
					{
						indexCount = numbers.length;
						// Two bytes per short, in direct native-order memory, which is the form
						// the GL pointer calls read.
						indexBuffer = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
						for (String number : numbers)
							indexBuffer.put(Short.parseShort(number));
						// Rewinds so GL reads from the first index and not from where the writes
						// ended.
						indexBuffer.position(0);
					}
				}
				else if (event == XmlPullParser.END_TAG)
				{
					tag = null;
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// Both parser failures surface as one unchecked exception, so callers need not declare
			// checked ones.
			throw new IllegalArgumentException("Unreadable model", e);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Unreadable model", e);
		}
		finally
		{
			// Runs on success and on either failure, so the resource parser is released in every
			// case.
			parser.close();
		}
	}

	private static FloatBuffer toFloatBuffer(String[] numbers)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(numbers.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (String number : numbers)
			buffer.put(Float.parseFloat(number));
		// Rewinds for the same reason as the index buffer.
		buffer.position(0);
		return buffer;
	}

	/**
	 * Expects the vertex, colour and texture coordinate arrays enabled, as ClearRenderer does.
	 */
	public void draw(GL10 gl)
	{
		// Three floats per vertex, tightly packed (stride 0).
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		if (colorBuffer != null)
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		if (textureBuffer != null)
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// indexCount is the number of tokens in the indices element, so it needs to be a multiple
		// of 3 for whole triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
