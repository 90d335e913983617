/*
 * Parses a map of little-endian ints, from a byte array or from "map/<n>.tdm". The map holds a
 * path count, the points of each path, tower spots each followed by one int stored in nRPArray,
 * and then the goal point. A null stream or any parse failure returns null.
 */
package velnerel.lib.mmr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import velnerel.lib.MSR;

public class TDM {
	public TDM() {
	}
	public TDMapData load( byte[] data ) throws Exception {
		return _load( new ByteArrayInputStream( data ) );
	}
	public TDMapData load( int mapIdx ) throws Exception {
		return _load( MSR.getInputStream( "map/" + mapIdx +".tdm" ) );
	}
	
	public TDMapData _load( InputStream is ) throws Exception {
		int i;
		if( is == null )		return null;
		TDMapData data = null;
		
		try {
			data = new TDMapData();
			int nLineCnt = readInt( is );
			data.initialize( nLineCnt );
			for( i=0; i<nLineCnt; i++ ) {
				int ptCount = readInt( is );
				for(int j=0; j<ptCount; j++ ) {
					// Every stored path and tower coordinate is shifted by -50, so 150 becomes
					// 100. The goal point is not shifted.
					int px = readInt( is ) - 50;	// 좌표 보정
					int py = readInt( is ) - 50;
					data.ptList[ i ].add( new TDPoint( px, py ) );
				}
			}
			int twCount = readInt( is );
			data.nRPArray = new int[ twCount ]; 
			for( i=0; i<twCount; i++ ) {
				int px = readInt( is ) - 50;		// 좌표 보정
				int py = readInt( is ) - 50;
				data.nRPArray[i] = readInt( is );			
				data.twList.add( new TDPoint( px, py ) );
			}
			data.xGoalPoint = readInt( is );
			data.yGoalPoint = readInt( is );
			is.close();
			return data;
		}
		catch( Exception e ) {
			is.close();
			data = null;
		}
		
		return data;
	}
	public short readShort( InputStream _is ) throws Exception {
		return (short)(_is.read() | _is.read() << 8 );
	}
	
	public int readInt( InputStream _is ) throws Exception{
		return _is.read() | 
		(_is.read() << 8) | 
		(_is.read() << 16 ) |
		(_is.read() << 24 );
	}
	
}
