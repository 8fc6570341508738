package com.raldevik.util.logging.sequential;

import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LoggingLimits;
import com.raldevik.util.logging.SequentialLogBundle;

import java.io.File;
import java.io.IOException;

/**
 * Utility for converting sequential logs to text.
 * Walks directory structure looking for sequential bundles,
 * dumping their contents into a matching directory structure
 * under the output directory.
 */
public class LogToText
{
  private SequentialLogBundle m_bundle;
  private File m_inDir;
  private File m_outDir;
  private boolean m_outputAsLogBundle;

  /**
   * Arguments 0 to 2 go straight to createSequential, and argument 3 is the output directory.
   * Fewer than four arguments throws ArrayIndexOutOfBoundsException.
   */
  public static void main (String [] args)
   throws Exception
  {
   LogToText converter = new LogToText( args );
   converter.convertLog();
  }

  /**
   * Create a new object for converting sequential logs to a text formatted
   * dump on the file system.
   * @param logRootDir Directory containing one or more sl file bundles
   * @param dumpDir    Place to extract the bundles to.
   * @param logAsBundle Passed on to the bundle's text dump.
   * @throws UsageException If dirs are unacceptable.
   */
  public LogToText (File logRootDir, File dumpDir, boolean logAsBundle )
    throws UsageException
  {
    if( !logRootDir.exists() || !logRootDir.isDirectory() )
    {
      throw new UsageException(
            Package.errors.getFormatted( "LogToText-bad-indir", new Object[]{ logRootDir } ));
    }

    // An existing non-directory is rejected; a missing directory is created along with its
    // parents.
    if( dumpDir.exists() )
    {
      if( ! dumpDir.isDirectory() )
      {
          throw new UsageException(
            Package.errors.getFormatted( "LogToText-bad-outdir", new Object[]{ dumpDir } ));
      }
    }
    else
    {
      if( !dumpDir.mkdirs() )
      {
          throw new UsageException(
            Package.errors.getFormatted( "LogToText-create-outdir", new Object[]{ dumpDir } ));
      }
    }

    m_inDir = logRootDir;
    m_outDir = dumpDir;
    m_outputAsLogBundle = logAsBundle;
  }

  /**
   * m_inDir stays null here, so an object built this way supports only convertLog, not convert.
   */
  private LogToText (String [] args)
   throws IOException
  {
   // These limits match the ones in convertBundle.
   LoggingLimits limits = new LoggingLimits( 10000, 2000000, 24 );
   m_bundle = LogBundleFactory.createSequential( args[0], args[1], args[2], limits, 5, null );
   m_outDir = new File( args[3] );
  }

  private void convertLog()
      throws Exception
  {
   m_bundle.dumpToTextFiles( m_outDir, false );
  }

  /**
   * Perform the conversion for the arguments provided at construction.
   * @return the results of this conversion.
   * @throws IOException If something went wrong
   */
  public String convert()
    throws IOException
  {
    StringBuffer results = new StringBuffer();
    convertDirectory( m_inDir, m_outDir, results );

    // Empty results means no bundle was found anywhere below the input directory.
    if( results.length() == 0 )
    {
        results.append(
            Package.errors.getFormatted( "LogToText-none-converted", new Object[]{ m_inDir } ) );
    }

    return results.toString();
  }


  private void convertDirectory (File inRoot, File outRoot, StringBuffer results)
    throws IOException
  {
    // listFiles returns null for a non-directory or on an I/O error; such directories are skipped
    // silently.
    File [] children = inRoot.listFiles();
    if( children == null )
    {
      return;
    }

    // A directory holding any .slb entry is treated as one bundle, and its subdirectories are not
    // searched. The output path mirrors the input path relative to the root.
    if( containsBundle( children ) )
    {
      // Output directories are created only where a bundle is found, so branches without bundles
      // leave no empty directories.
      outRoot.mkdirs();
      convertBundle( inRoot, outRoot, results );
    }
    else
    {
      for( int i = 0; i < children.length; i++ )
      {
        if( children[i].isDirectory() )
        {
          convertDirectory(
              children[i], new File(outRoot,children[i].getName()), results );
        }
      }
    }
  }

  private void convertBundle (File bundleDir, File outDir, StringBuffer results)
    throws IOException
  {
    // The bundle is opened by its directory name within its parent; "." is used when there is no
    // parent.
    File parent = bundleDir.getParentFile();
    String parentDir = ".";
    if( parent != null )
    {
      parentDir = parent.getAbsolutePath();
    }
   LoggingLimits limits = new LoggingLimits( 10000, 2000000, 24 );
   m_bundle = LogBundleFactory.createSequential(
       bundleDir.getName(), parentDir, bundleDir.getName(), limits, 5, null );
   m_bundle.dumpToTextFiles( outDir, m_outputAsLogBundle );

   results.append( Package.errors.getFormatted("LogToText-convert", new Object[]{ bundleDir, outDir }) );
   results.append( "\n" );
  }

  /**
   * Matches on the name suffix only, so a directory ending in .slb also counts.
   */
  private boolean containsBundle (File [] children)
  {
    for( int i = 0; i < children.length; i++ )
    {
      if( children[i].getName().endsWith(".slb") )
      {
        return true;
      }
    }
    return false;
  }

  public static class UsageException extends Exception {
     public UsageException( String msg ){ super(msg); }
  }
}
