package app.repackage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
Rewrites package names in a buffer according to a from:to mapping,
for names written with "." and with "/" separators.
*/
public class Repackager
{
	/**
	Constructor accepts a package re-mapping in the form:
	fromPackageName1:toPackageName1[;fromPackageName2:toPackageName2]...
	<br/>
	For example:
	<pre>
		x.y:z;x.y.something:x.y.other
	</pre>
	A mapping such as "x.y.z:xx.yy.zz" maps x.y.z to xx.yy.zz
	and x.y.z.another to xx.yy.zz.another.
	<br/>
	@throws RuntimeException if <code>sep_packagemap</code> parameter is formatted incorrectly
	*/
	public Repackager( String sep_packagemap )
	{
		// An empty map gives no pairs and no patterns, so repackage returns its input unchanged.
		List pkgPairs = split( sep_packagemap, ';' );
		// Sort the package pairs using a simple bubble sort,
		// so that longer source packages are renamed before shorter ones.
		boolean swapped;
		// The sort key is the position of ':', which is the length of the source package, in
		// descending order. "a.b.c:x" is tried before "a.b:y", so a shorter prefix cannot rewrite
		// part of a longer one first. Pairs without ':' get -1 and sink to the end.
		do
		{
			swapped = false;
			for( int i = 1; i < pkgPairs.size(); i++ )
			{
				final String a = (String) pkgPairs.get( i - 1 );
				final String b = (String) pkgPairs.get( i );
				if( a.indexOf( JUDO_SEP ) < b.indexOf( JUDO_SEP ) )
				{
					pkgPairs.set( i - 1, b );
					pkgPairs.set( i, a );
					swapped = true;
				}
			}
		}
		while( swapped );

		for( int i = 0; i < pkgPairs.size(); )
		{
			final String pkgPair = (String) pkgPairs.get( i++ );
			final int p = pkgPair.indexOf( JUDO_SEP );
			// Each pair needs exactly one ':'. "a:b:c" and "ab" are both rejected.
			if( p < 0 || pkgPair.indexOf( JUDO_SEP, p + 1 ) >= 0 )
				throw new RuntimeException( "Illegal repackage specification: " + pkgPair );

			final String from = pkgPair.substring( 0, p );
			final String to   = pkgPair.substring( p + 1 );
			fromPackages.add( split( from, DOT_SEP ) );
			  toPackages.add( split( to  , DOT_SEP ) );
		}

		// There are two slots per pair: indices 0..n-1 hold the "." forms and n..2n-1 the "/"
		// forms.
		matchers = new Matcher[ 2 * fromPackages.size() ];
		replacements = new String[ 2 * fromPackages.size() ];

		// repack packages with separator "." and also with separator "/".
		buildPatterns( DOT_SEP, 0 );
		buildPatterns( SLASH_SEP, fromPackages.size() );
	}

	/**
	Split input string, returning an ArrayList of strings not including
	separators.
	*/
	public static ArrayList split( String si, char sep )
	{
		// Empty pieces are kept except at the end. "a;;b" gives [a, "", b], "a;" gives [a], and ""
		// gives [].
		ArrayList parts = new ArrayList();
		String s = si;
		for(;;)
		{
			int p = s.indexOf( sep );
			if( p < 0 )
			{
				if( s.length() > 0 )
	                parts.add( s );
				break;
			}
			parts.add( s.substring( 0, p ) );
			s = s.substring( p+1 );
		}
		return parts;
	}

	void buildPatterns( char sep, int i0 )
	{
		for( int pno = 0; pno < fromPackages.size(); pno++ )
		{
			final List fromPart = (List) fromPackages.get( pno );
			final List toPart   = (List)   toPackages.get( pno );
			// For "x.y.z:xx.yy.zz" with '/', the regex is "x\/y\/z" and the replacement is
			// "xx/yy/zz".
			String packageRegexpPiece = "";
			for( int fi = 0; fi < fromPart.size(); fi++ )
			{
				if( fi > 0 )
					packageRegexpPiece += "\\" + sep;
				packageRegexpPiece += fromPart.get( fi );
			}

			String packageReplacementPiece = "";
			for( int ti = 0; ti < toPart.size(); ti++ )
			{
				if( ti > 0 )
					packageReplacementPiece += sep;
				packageReplacementPiece += toPart.get( ti );
			}

			matchers[ i0 + pno ] =
				Pattern.compile( packageRegexpPiece   ).matcher( "" );
			replacements[ i0 + pno ] = packageReplacementPiece;
		}
	}

	/**
	 * Matchers are fields that are reset on every call, so one instance handles one call at a
	 * time.
	 */
	public StringBuffer repackage( StringBuffer sb )
	{
		StringBuffer result = null;
		for( int nth = 0; nth < matchers.length; nth++ )
		{
			final Matcher m = matchers[ nth ];
			m.reset( sb );
			for( boolean b = m.find(); b; b = m.find() )
			{
				// The buffer is allocated only on the first match, so a pattern that never matches
				// copies nothing.
				if( result == null )
					result = new StringBuffer();
				m.appendReplacement( result, replacements[ nth ] );
			}
			if( result != null )
			{
				m.appendTail( result );
				// Later patterns run on the rewritten text.
				sb = result;
				result = null;
			}
		}
		// This is the caller's own buffer if nothing matched, otherwise a new one.
		return sb;
	}

	private final static char DOT_SEP = '.';
	private final static char JUDO_SEP = ':';
	private final static char SLASH_SEP = '/';

	private List fromPackages = new ArrayList();
	private List   toPackages = new ArrayList();

	private Matcher[] matchers;
	private String[] replacements;

}
