// Stand-in for the host's PdfRenderer native part (pdfium is absent under Robolectric): PdfRenderer's helper
// PdfProcessor reads the file with Apache PDFBox and renders pages with it, scaled to the bitmap's size.
package com.melrimex.psa2018.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfProcessor.class)
public class ShadowPdfProcessor
{
	PDDocument document;

	@Implementation
	protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException
	{
		document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
	}

	@Implementation
	protected int getNumPages()
	{
		return document.getNumberOfPages();
	}

	@Implementation
	protected int getPageWidth(int index)
	{
		return (int)document.getPage(index).getCropBox().getWidth();
	}

	@Implementation
	protected int getPageHeight(int index)
	{
		return (int)document.getPage(index).getCropBox().getHeight();
	}

	/**
	 * Ignores clip, transform, params and renderFormFields, and always scales the crop box to fill
	 * the whole bitmap, unlike PdfRenderer.Page.render, which applies the given clip and
	 * transform.
	 */
	@Implementation
	protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) throws IOException
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		PDRectangle box = document.getPage(index).getCropBox();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		new PDFRenderer(document).renderPageToGraphics(index, g, width / box.getWidth(), height / box.getHeight());
		g.dispose();
		bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
	}

	@Implementation
	protected void retainPage(int index)
	{
	}

	@Implementation
	protected void releasePage(int index)
	{
	}

	@Implementation
	protected void ensurePdfDestroyed() throws IOException
	{
		if (document != null)
		{
			document.close();
		}
	}
}
