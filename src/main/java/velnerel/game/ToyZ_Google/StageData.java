/*
 * Reads a stage's data from a chunk file. Each lookup first tries the saved chunk named by the
 * stage number and falls back to the bundled "txtStage/<n>". prepareingGameData fills the map
 * bytes (chunk 0), the decrypted wave text (1) and the background and lane images (2, 3), which
 * are kept until release. The thumbnail, area image and area text getters reopen the file on every
 * call.
 */
package velnerel.game.ToyZ_Google;

import java.io.UnsupportedEncodingException;

import velnerel.lib.GameView;
import velnerel.lib.Image;
import velnerel.lib.MSR;

//===============================================
// 게임데이터 초기화 및 릴리즈 (Chunk 데이터 포함)
public class StageData
{
	// 맵 데이터
	private byte[] mapData;

	// 웨이브 데이터
	private String waveData;

	// 배경 이미지
	private Image bgImage;
	private Image bgLaneImage;
	private Image thumbnailImage;
	
	/**
	 * Returns false when neither source opens, and in that case the previously loaded fields are
	 * left untouched.
	 */
	public boolean prepareingGameData( int nStage )
	{
		boolean result = false;

		MSR script = new MSR();
		if( script.openChunkSavedFile(Integer.toString(nStage)) )
		{
			loadData(script);
			script.closeChunkFile();		
			result = true;
		}
		else if( script.openChunkFile("txtStage/" + nStage) )
		{
            loadData(script);
			script.closeChunkFile();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Only checks that one of the two sources opens; no data is read.
	 */
	public boolean isExist( int nStage )
	{
		boolean result = false;

		MSR script = new MSR();
		if( script.openChunkSavedFile(Integer.toString(nStage)) )
		{
			script.closeChunkFile();
			result = true;
		}
		else if( script.openChunkFile("txtStage/" + nStage) )
		{
            script.closeChunkFile();
			result = true;
		}

		
		return result;
	}
	
	private Image getInternalImage( int nStage, int nIdx )
	{
		Image ret = null;

		MSR script = new MSR();
		if( script.openChunkSavedFile(Integer.toString(nStage)) )
		{
		    ret = script.loadChunkImage(nIdx);
			script.closeChunkFile();
		}
		else if( script.openChunkFile("txtStage/" + nStage) )
		{
		    ret = script.loadChunkImage(nIdx);
			script.closeChunkFile();
		}

		return ret;
	}
	
	/**
	 * Returns "" when neither source opens or the chunk is null. The bytes are decrypted in place
	 * and then decoded as UTF-8.
	 */
	private String getInternalText( int nStage, int nIdx , boolean euckr )
	{
		String ret = "";
		
		byte[] buf = null;
		
		MSR script = new MSR();
		if( script.openChunkSavedFile(Integer.toString(nStage)) )
		{
		    buf = script.loadData(nIdx);
			script.closeChunkFile();
		}
		else if( script.openChunkFile("txtStage/" + nStage) )
		{
		    buf = script.loadData(nIdx);
			script.closeChunkFile();
		}

		if( buf != null )
		{
			def.DecryptBuffer(buf, 0, buf.length);
			try {
				ret = new String(buf, 0, buf.length, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}					
		}
		return ret;
	}
  
	public Image getAreaImage( int nStage )
	{
		// Chunk 7 holds the Korean area image, and chunk 5 is used for other languages.
		return GameView.isKoeanLanguage() ? getInternalImage(nStage, 7) : getInternalImage(nStage, 5);
	}
	
	public Image getThumbnail( int nStage )
	{
		return getInternalImage(nStage, 4);
	}
	
	public String getAreaText( int nStage )
	{
		return getInternalText( nStage, 6, true );
	}
	
	/**
	 * The wave bytes are decrypted in place and then decoded with the platform default charset,
	 * unlike getInternalText, which uses UTF-8.
	 */
	private void loadData( MSR script )
	{
		mapData			= script.loadData(0);;
		byte[] waveBuf	= script.loadData(1);;

		def.DecryptBuffer(waveBuf, 0, waveBuf.length);
		waveData		= new String(waveBuf);

		bgImage			= script.loadChunkImage(2);
		bgLaneImage		= script.loadChunkImage(3);
	}

	public String getWaveData() 	{ return waveData; }
	
	public Image getBGImage() 		{ return bgImage; }
	public Image getBGLaneImage() 	{ return bgLaneImage; }
	public Image getThumbnailImage(){ return thumbnailImage; }

	public byte[] getMapData() 		{ return mapData; }

	/**
	 * The background and lane images are freed explicitly. The map bytes and wave text are only
	 * dropped.
	 */
	public void release()
	{
		if( mapData != null )
		{
			mapData = null;
		}
		if( waveData != null ) 
		{
		    waveData = null;
		}
		if( bgLaneImage != null )
		{
			bgLaneImage.free();
			bgLaneImage = null;
		}
		if( bgImage != null )
		{
			bgImage.free();
			bgImage = null;
		}
	}
}
