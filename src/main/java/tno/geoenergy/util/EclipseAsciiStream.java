package tno.geoenergy.util;

import java.io.IOException;
import java.io.InputStream;

public class EclipseAsciiStream extends AsciiStream {
    private float floatinbuffer;
    private int howmanyleft = 0;

    private String commentType = "";

    public EclipseAsciiStream(InputStream in) {
        super(in);
    }
    public EclipseAsciiStream(InputStream in, int size) {
        super(in,size);
    }

    public void setCommentType(String comment){
      this.commentType = comment;
    }

    /**
     * Skip the rest of the line if a comment starts at the current mark.
     * @return the last character read, or -1 if no comment was skipped.
     */
    protected int doSkipCommentLine() throws IOException {
      boolean ma = moreAvailable();
      int read = -1;
      pos=markpos;
      if (ma && this.commentType.length() > 0) {
        int length = this.commentType.length();
        int i;
        for(i = 0; i < length && (ma = moreAvailable()) 
                  && (this.commentType.charAt(i) == buf[pos++]) ; i++) {
        }
        if (i==length){
          while(ma && (read = buf[pos++]) != 10 && read != 13) {
              ma = moreAvailable();
          }
        } else{
          pos=markpos;
          return -1;
        }
      }
      return read;
  }

    /**
     * Skip characters and comment lines until the first non-skip character is reached.
     * @param skipChars the type of skip characters
     * @return the character found, or -1 if the end of the stream is reached.
     */
    protected int doReadNonSkipCharacter(int skipChars) throws IOException {
      int read = super.doReadNonSkipCharacter(skipChars);
      if (read !=-1){
        int newread = doSkipCommentLine();
        if (newread!=-1)//something skipped
        {
          read = doReadNonSkipCharacter(skipChars);
        }
      }
      return read;
    }
    /**
     * Read a float number, taking into account the "count*value" notation, which
     * indicates the number of times the value is repeated.
     */
    public float readFloat() throws IOException {
      if (howmanyleft > 0){
        howmanyleft--;
        return floatinbuffer;
      }
      
      try {
        String tokens = super.readString();
        int iasterisk = tokens.indexOf("*");
        if (iasterisk < 0) {
          return Float.parseFloat(tokens);
        } else {
          String before = tokens.substring(0,iasterisk);
          howmanyleft = Integer.parseInt(before)-1;
          String after = tokens.substring(iasterisk+1,tokens.length());
          floatinbuffer = Float.parseFloat(after);
          return floatinbuffer;
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
