package com.raldevik.util.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Implements an expression evaluator.
 */
public class Expression {
  // operator type, text, precedence, role (expected token kind), next expected token kind
  private static final Operator[] operatorList = {
      new Operator(1,  "+",  12, 1, 1),   // unary plus
      new Operator(2,  "-",  12, 1, 1),   // unary minus
      new Operator(12, "*",  11, 2, 1),
      new Operator(13, "/",  11, 2, 1),
      new Operator(22, "%",  11, 2, 1),
      new Operator(10, "+",  10, 2, 1),
      new Operator(11, "-",  10, 2, 1),

      new Operator(15, "<=",   9, 2, 1),
      new Operator(16, ">=",   9, 2, 1),
      new Operator(18, "<",    9, 2, 1),
      new Operator(19, ">",    9, 2, 1),
      new Operator(15, "LE",   9, 2, 1),
      new Operator(16, "GE",   9, 2, 1),
      new Operator(18, "LT",   9, 2, 1),
      new Operator(19, "GT",   9, 2, 1),
      new Operator(17, "EQ",   8, 2, 1),
      new Operator(17, "==",   8, 2, 1),
      new Operator(17, "=",    8, 2, 1),
      new Operator(14, "NE",   8, 2, 1),
      new Operator(14, "!=",   8, 2, 1),

      new Operator(3,  "NOT",  12, 1, 1),
      new Operator(3,  "!",    12, 1, 1),
      new Operator(4,  "SZ",   12, 1, 1),
      new Operator(20, "AND",  4, 2, 1),
      new Operator(20, "&&",   4, 2, 1),
      new Operator(23, "&",    7, 2, 1),
      new Operator(25, "^",    6, 2, 1),
      new Operator(21, "OR",   3, 2, 1),
      new Operator(21, "||",   3, 2, 1),
      new Operator(24, "|",    5, 2, 1),
      new Operator(30, "?",    2, 2, 1),
      new Operator(31, ":",    2, 2, 1),

      new Operator(-3, ",",  1, 2, 1),
      new Operator(-2, "(",  0, 1, 1),
      new Operator(-1, ")",  0, 2, 2)           // last
  };

  int pc;           // current parse position in the text
  int paren;        // depth of plain parentheses
  int funcParen;    // 0 = not in a function call; otherwise number of enclosing function call parentheses
  int expect;       // kind of token expected next: 1 = operand, 2 = operator
  String text;      // text to be evaluated
  int textLength;   // length of text
  private char chars[]; // cached text characters
  ArrayList inFix;  // arraylist of tokens in original order
  ArrayList postFix;// arraylist of tokens in postFix order
  CallBack builtInCb = new BuiltInCallBack();
  CallBack cb;      // where the variables live
  OperatorOverloadingCallBack oocb; // where the operators live
  TranslationCallBack tcb;
  private char terminator;
  private boolean useTerminator = false;
  private boolean foundTerminator = false;
  private OperandToken enclosingFunc; // token pointing to current (most enclosing) function call
  private int funcOpenEnd = -1; // position just past the '(' of the most recently opened function call
  private char specialIdCharacter = '\u0000';

  public Expression(String _text, CallBack cb) {
    setCallBack(cb);
    setText(_text);
  }

  public Expression(String _text, TranslationCallBack tcb) {
    setTranslationCallBack(tcb);
    setText(_text);
  }

  public Expression(String _text, CallBack cb, OperatorOverloadingCallBack oocb) {
    setCallBack(cb);
    setOperatorOverloadingCallBack(oocb);
    setText(_text);
  }

  public Expression(String _text, OperatorOverloadingCallBack oocb) {
    setOperatorOverloadingCallBack(oocb);
    setText(_text);
  }

  public void setSpecialIdCharacter(char _value) {
    specialIdCharacter = _value;
  }

  public char getSpecialIdCharacter() {
    return specialIdCharacter;
  }

  public void setText(String _text) {
    text = _text;
    if(text!=null) {
      textLength = text.length();
      chars = text.toCharArray();
    }
    else {
      textLength = 0;
      chars = new char[0];
    }
  }
  public String getText() {
    return text;
  }
  @Override
  public String toString() { return getText(); }

  public CallBack getCallBack() {
    return (cb);
  }

  public void setCallBack(CallBack _cb) {
    cb = _cb;
  }

  public TranslationCallBack getTranslationCallBack() {
    return tcb;
  }

  public void setTranslationCallBack(TranslationCallBack _tcb) {
    tcb = _tcb;
  }

  public OperatorOverloadingCallBack getOperatorOverloadingCallBack() {
    return oocb;
  }

  public OperatorOverloadingCallBack setOperatorOverloadingCallBack(OperatorOverloadingCallBack _oocb) {
    return oocb = _oocb;
  }

  public String getInFixSrc() {
    return getSrc(false, inFix);
  }

  public String getPostFixSrc() {
    return getSrc(true, postFix);
  }

  private boolean isHexDigit(char c) {
    return ('0'<=c && c<='9') || ('a'<=c && c<='f') || ('A'<=c && c<='F');
  }

  private boolean isIdentifier(char c) {
    return
      Character.isJavaIdentifierPart(c) ||
      c == '.'                          ||
      c == specialIdCharacter;
  }
  private boolean isGUIDIdentifier(char c){
    switch(c){
        case '-':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          return true;
    }
    return false;
  }

  private void skipSpace() {
    while(pc<textLength && Character.isWhitespace(chars[pc])) pc++;
  }

  private boolean onlySpaceBetween(int from, int to) {
    if(from<0 || from>to) return false;
    for(int i=from;i<to;i++)
      if(!Character.isWhitespace(chars[i])) return false;
    return true;
  }

  /**
   * Parse off the next token, of any type.
   * @return the next token, or null at the end of the text or at the terminator
   */
  private Token nextToken() throws ExSyntax {
    skipSpace(); // skip past whitespace
    if(pc>=textLength) return null;
    char c = chars[pc];
    if(c=='"'||c=='\'') { // start of string literal
      if(expect!=1)
        throw new ExSyntax("Unexpected string literal '"+c+"' at column "+(pc+1));
      expect = 2;
      return parseStringLiteral();
    } else if(useTerminator && c==terminator) {
      foundTerminator = true;
      return null;
    } else if(Character.isJavaIdentifierStart(c) || c == specialIdCharacter) { // identifier/operator
      // it may be worded as: identifier/function/operator
      // we do a pass, checking each word operator, and seeing if the text begins with it
      int n = operatorList.length;
      for(int i=0;i<n;i++) {
        if(operatorList[i].isIdentifier()) {
          int opLen = operatorList[i].getLength();
          int charsRemaining = textLength - pc;
          if(charsRemaining >= opLen && operatorList[i].getText().regionMatches(0, text, pc, opLen) &&
             (charsRemaining == opLen || !isIdentifier(chars[pc+opLen])))
            return parseOperator(true);   // true if look like identifier
        }
      }
      // if we get here, its definitely an identifier
      int oldExpect = expect; // need to stash this here because
      int oldPC = pc;         // it may get clobbered in the parse
      OperandToken idToken = parseIdentifier();
      if(oldExpect!=1)
        throw new ExSyntax("Unexpected identifier '"+idToken.getAsString()+"' at column "+(oldPC+1));
      return idToken;
    } else if(Character.isDigit(c) || c == '.') { // numeric literal
      int oldPC = pc;
      if(c == '.' && (pc+1>=textLength || !Character.isDigit(chars[pc+1])))
        throw new ExSyntax("Illegal numeric literal '"+c+"' at column "+(oldPC+1));
      OperandToken numToken = parseNumericLiteral();
      if(expect!=1)
        throw new ExSyntax("Unexpected numeric literal '"+numToken.getAsString()+"' at column "+(oldPC+1));
      expect = 2;
      return numToken;
    } else {                                         // operator
      return parseOperator(false); // false if look like operator
    }
  }

  private Token parseStringLiteral() throws ExSyntax {
    int column = pc+1;            // one based column of the opening delimiter
    StringBuffer sb = new StringBuffer();
    char dlm = chars[pc++];       // skip past initial delimiter
    while(pc<textLength && chars[pc]!=dlm) {
      char c = chars[pc];
      if(c=='\\' && pc+1<textLength)
        c = chars[++pc];
      sb.append(c); pc++;
    }
    if(pc>=textLength)
      throw new ExSyntax("Unterminated string literal at column "+column+": "+dlm+sb.toString());
    pc++;                         // skip past terminating delimiter
    return new OperandToken(column,1,sb.toString());
  }

  private OperandToken parseNumericLiteral() {
    int column = pc+1;            // one based column pointer
    int p = pc++;
    boolean isFloat = chars[p]=='.';
    while(pc<textLength && Character.isDigit(chars[pc])) pc++;
    if(pc<textLength && chars[pc]=='.') {
      pc++; isFloat = true;
      while(pc<textLength && Character.isDigit(chars[pc])) pc++;
    }
    if(pc == p+1 && pc+1 < textLength && chars[p]=='0' &&   // leading 0x
       (chars[pc] == 'x' || chars[pc] == 'X') &&            // hex digits
       isHexDigit(chars[pc+1])) {
      int hex = 0;
      pc++;
      while(pc < textLength && isHexDigit(chars[pc])) {
        char c = chars[pc++];
        hex <<= 4;
        if(Character.isDigit(c))
          hex += c - '0';
        else if('a'<=c && c<='f')
          hex += 10+(c - 'a');
        else
          hex += 10+(c - 'A');
      }
      return new OperandToken(column,9,hex);
    }else if(isFloat)
      return new OperandToken(column,2,text.substring(p,pc));
    else
      return new OperandToken(column,9,text.substring(p,pc));
  }
  private int parseLeadingGUID(int tmppc){
    int p = tmppc;
    int i = 0;
    for(i=0;i<"uuid:".length() && tmppc < textLength;tmppc++,i++){
      char uuidc = "uuid:".charAt(i);
      if(uuidc != chars[tmppc])
        return p; /* didn't match the leading GUID*/
    }
    //make sure we have at least 36 characters 8-4-4-4-12
    if((textLength - tmppc)+1 < 36)
      return p;
    for(;tmppc < textLength && isGUIDIdentifier(chars[tmppc]);tmppc++
      );
    return tmppc;
  }
  private OperandToken parseIdentifier() {
    int column = pc+1;            // one based column pointer
    int p = pc;
    pc = parseLeadingGUID(pc);
    while(pc<textLength && isIdentifier(chars[pc])) pc++;
    if(pc<textLength && chars[pc]=='(') { // function
      pc++;
      funcOpenEnd = pc;
      funcParen++;
      expect = 1;
      return new OperandToken(column,4,text.substring(p,pc),false);
    } else {
      expect = 2;
      return new OperandToken(column,3,text.substring(p,pc),false);
    }
  }

  /**
   * Scan for the operator at the current position that fits the expected token kind,
   * or a closing parenthesis ending a function parameter list.
   * @return the operator token found
   */
  private Token parseOperator(boolean looksLikeIdentifier) throws ExSyntax {
    int column = pc+1; // one based column pointer rather than zero based array subscript
    int opLen = 0;
    int m = -1;
    int o;
    boolean emptyCall = expect==1 && funcParen>0 && onlySpaceBetween(funcOpenEnd, pc);
    for(o=0;o<operatorList.length;o++) {
      if(looksLikeIdentifier == operatorList[o].isIdentifier()) { // meaning must match value of argument
        opLen = operatorList[o].getLength();
        int charsRemaining = textLength - pc;
        if(charsRemaining >= opLen && operatorList[o].getText().regionMatches(0, text, pc, opLen)) {
          m = o;             // found a "looks like", but is it right for "here" ?
          if(operatorList[o].getRole()==expect ||
             (operatorList[o].getType()==-1 && expect==1 && (paren==0 || emptyCall) && funcParen>0) )
            break;         // yes - escape with current value of m and o
        }
      }
    }
    if(m<0)                         // check for non-operator garble char
      throw new ExSyntax("Unknown operator '"+chars[pc]+"' at column "+column);
    else if(o>=operatorList.length)
      throw new ExSyntax("Unexpected operator '"+chars[pc]+"' at column "+column);
    else if(operatorList[o].getRole()!=expect &&
            (operatorList[o].getType()!=-1 || (paren!=0 && !emptyCall) || funcParen<=0))
      throw new ExSyntax("Unexpected operator '"+chars[pc]+"' at column "+column);
    else {
      if(operatorList[o].getType()==-1) {        // )
        if(paren==0 || emptyCall) // closing a function parenthesis
          if(funcParen==0)        // unmatched close parenthesis
            throw new ExSyntax("Unmatched ')' at column "+column);
          else
            funcParen--;
        else
          paren--;
      } else if(operatorList[o].getType()==-2) { // (
        paren++;
      }
      OperatorToken r = new OperatorToken(column,operatorList[o]);
      r.setPrecedence(operatorList[o].getPrecedence());
      expect = operatorList[o].getNextTokenType();
      pc += opLen;
      return r;
    }
  }

  // Internal method that builds a string from a token list, used to examine the parsed or compiled expression.
  // The postFix form may not be exactly the expression supplied by the user.
  private String getSrc(boolean isPostFix, ArrayList l) {
    StringBuffer sb = new StringBuffer();
    if(l!=null) {
      for(int i=0;i<l.size();i++) {
        if(i>0) sb.append(" ");
        Token t = (Token) l.get(i);
        sb.append(t.toString());
        if(isPostFix && t.getTokenType()==1) {
          OperandToken ot = (OperandToken) t;
          if(ot.getOperandType()==4) {
            sb.append("#");
            sb.append(ot.getNumParameters());
            sb.append(")");
          }
        }
      }
    }
    return sb.toString();
  }

  public int determineExpressionLength(char _terminator) throws ExSyntax {
    terminator = _terminator;
    useTerminator = true;
    foundTerminator = false;
    pc = 0;
    paren = 0;
    funcParen = 0;
    expect = 1;
    inFix = new ArrayList(32);
    Token t;
    while((t=nextToken())!=null) {
      // just run thru looking for the terminator
    }
    if(foundTerminator)
      return pc;
    else
      return -1; // no terminator found, must have been at end of text
  }

  /**
   * Tokenize the expression text into the inFix list.
   */
  private void toInfix() throws ExSyntax {
    pc = 0; paren = 0; funcParen = 0; expect = 1; // parens and expectation state
    inFix = new ArrayList(32);         // list of Tokens in original order
    Token t;
    while((t=nextToken())!=null)       // parse token into list
      inFix.add(t);                    // and add it
  }

  private void incrementCurFuncNumParameters(Stack s) { // can't ever fail
    if(enclosingFunc != null) {
      enclosingFunc.setNumParameters(enclosingFunc.getNumParameters()+1);
    }
  }

  private void adjustCurFuncNumParameters(Token u) {
    if(enclosingFunc != null && u.getTokenType()==2) {
      int type = ((OperatorToken)u).getOperatorType();
      int consumed = (type>=1 && type<=4) ? 1 : (type==31 ? 3 : 2);
      enclosingFunc.setNumParameters(enclosingFunc.getNumParameters()+1-consumed);
    }
  }

  private void resetEnclosingFunction(Stack s) {
    ListIterator it = s.listIterator(s.size());
    while(it.hasPrevious()) {
      Token tt = (Token)it.previous();
      if(tt.getTokenType()==1) {
        OperandToken t = (OperandToken)tt;
        if(t.getOperandType()==4) { // got one
          enclosingFunc = t;
          return;
        }
      }
    }
    enclosingFunc = null; // if we run out of stack, then there is no enclosing function
  }
  /**
   * Convert an expression from infix to postfix. If the conversion is successful postFix
   * will be filled in, and can be evaluated
   */
  private void toPostfix() throws ExEval, ExSyntax {
    OperatorToken conditionalInProgress = null;
    Stack s = new Stack();             // intermediate operator stack
    postFix = new ArrayList(inFix.size()); // will not be larger than inFix
    paren = 0;
    int n=inFix.size();
    for(int i=0;i<n;i++) {
      Token tt = (Token) inFix.get(i);
      switch(tt.getTokenType()) {
        case 1: // operand
          {
            OperandToken t = (OperandToken) tt;
            switch(t.getOperandType()) {
              case 3: // variable
                if(tcb!=null || cb.varExists(t.getAsString())) {
                  postFix.add(t);
                  incrementCurFuncNumParameters(s);
                }
                else
                  throw new ExSyntax("Unknown variable '"+t.getAsString()+"' at column "+t.getColumn());
                break;
              case 4: // function
                String fname = t.getAsString();
                fname = fname.substring(0,fname.length()-1);
                if(tcb!=null || cb.funcExists(fname) || builtInCb.funcExists(fname)) {
                  paren++; t.setNumParameters(0); s.push(t);
                  enclosingFunc = t;
                } else {
                  throw new ExSyntax("Unknown function '"+fname+"' at column "+t.getColumn());
                }
                break;
              default:
                postFix.add(t);
                incrementCurFuncNumParameters(s);
                break;
            }
          }
          break;
        case 2: // operator
          OperatorToken t;
          t = (OperatorToken)tt;
          switch(t.getOperatorType()) {
            case -2: // (
              paren++; s.push(t);
              break;
            case -1: // )
              paren--;
              while(s.size()>0) {
                Token u = (Token) s.pop();
                if(u.getTokenType()==2 && ((OperatorToken)u).getOperatorType()==-2)
                  break;
                else {
                  postFix.add(u);
                  if(u.getTokenType()==1 && ((OperandToken)u).getOperandType()==4) {
                    resetEnclosingFunction(s);
                    incrementCurFuncNumParameters(s);
                    break; // function call closed
                  }
                  adjustCurFuncNumParameters(u);
                }
              }
              break;
            default:
              if(t.getOperatorType()==31) {   // encountered colon, must have been a conditional
                if(conditionalInProgress==null) {
                  throw new ExSyntax("Conditional sequence at column "+t.getColumn()+
                  " must be of the form (x ? y : z)");
                } else {
                  conditionalInProgress = null; // found colon
                }
              }
              while(s.size()>0) {
                Token u = (Token) s.peek();
                if(t.getPrecedence() > u.getPrecedence() ||
                   (t.getOperatorType()>=1 && t.getOperatorType()<=4)) { // prefix unary operators wait for their operand
                  break;
                } else {
                  postFix.add(s.pop());
                  adjustCurFuncNumParameters(u);
                }
              }
              if(t.getOperatorType()!=-3 && t.getOperatorType()!=30) // don't put comma or conditional opcode (?) on the stack
                s.push(t);
              if(t.getOperatorType()==30) // build conditional sequence until you encounter colon
                conditionalInProgress = t;
              break;
          }
          break;
        default :
       // unknown token
      }
    }
    if(conditionalInProgress!=null) {
      throw new ExSyntax("Conditional sequence at column "+conditionalInProgress.getColumn()+
      " not terminated - must be of the form (x ? y : z)");
    }
    while(s.size()>0)
      postFix.add(s.pop());
  }

  /**
   * Compile the expression so multiple evaluations can be
   * performed.
   */
  public void compile() throws ExSyntax, ExEval {
    toInfix();
    toPostfix();
  }

  /**
   * Evaluate expression and return its value.
   */
  public OperandToken evaluate() throws ExEval, ExNoValue, ExSyntax {
    Stack s = new Stack();
    if(postFix==null)
      throw new ExEval("Expression cannot be evaluated until it has been sucessfully compiled");
    if(oocb==null) // fall back to the default operator overloading callback
      oocb = new OpOverloadCallBackImpl();
    for(int i=0;i<postFix.size();i++) {
      Token tt = (Token) postFix.get(i);
      if(tt.getTokenType()==1) {
        OperandToken t = (OperandToken) tt;
        switch(t.getOperandType()) {
          case 3: // variable
            s.push(cb.varValue(t));
            break;
          case 4: // function
            ArrayList l = new ArrayList(t.getNumParameters());
            for(int a=0;a<t.getNumParameters();a++) {
              l.add(0,s.pop());
            }
            if(isBuiltInFunction(t)) {
              s.push(builtInCb.funcValue(t,l));
            } else {
              s.push(cb.funcValue(t,l));
            }
            break;
          default:
            s.push(t);
          break;
        }
      } else if(tt.getTokenType()==2) {
        OperatorToken t = (OperatorToken) tt;
        OperandToken lhs;
        OperandToken rhs;
        switch(t.getOperatorType()) {
            case 1:
            case 2:
            case 3:
            case 4:
              {
                // unary operation
                rhs = (OperandToken) s.pop();
                OperatorOverloadingCallBack oocb = getOperatorOverloadingCallBack();
                if(oocb != null)
                  s.push(oocb.unaryOpValue(t,rhs));
                else
                  throw new ExEval("Operator evaluator is null");
                break;
              }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
              {
                rhs = (OperandToken) s.pop();
                lhs = (OperandToken) s.pop();
                OperatorOverloadingCallBack oocb = getOperatorOverloadingCallBack();
                if(oocb != null)
                  s.push(oocb.binaryOpValue(t, lhs, rhs));
                else
                  throw new ExEval("Operator evaluator is null");
                break;
              }
            case 31: // :
              {
                if(s.size()<3) {
                  throw new ExEval("Malformed conditional expression (missing '?')");
                }
                OperandToken falseCond = (OperandToken) s.pop();
                OperandToken trueCond = (OperandToken) s.pop();
                OperandToken condition = (OperandToken) s.pop();
                OperatorOverloadingCallBack oocb = getOperatorOverloadingCallBack();
                if(oocb != null)
                  s.push(oocb.trinaryOpValue(t, condition, trueCond, falseCond));
                else
                  throw new ExEval("Operator evaluator is null");
                break;
              }
            default:
              break;
        }
      }
    }
    if(s.size()>0)
    {
      OperandToken result = (OperandToken) s.pop();
      if(result.getOperandType()==6)
        throw new ExNoValue(result.getAsString(),result.getColumn());
      return result;
    }
    else
      throw new ExEval("Empty expression");
  }

  public String translate() throws ExEval, ExNoValue, ExSyntax {
    Stack s = new Stack();
    if(postFix==null)
      throw new ExEval("Expression cannot be evaluated until it has been sucessfully compiled");
    for(int i=0;i<postFix.size();i++) {
      Token tt = (Token) postFix.get(i);
      if(tt.getTokenType()==1) {
        OperandToken t = (OperandToken) tt;
        switch(t.getOperandType()) {
          case 1: s.push(tcb.strValue(t)); break;
          case 2: s.push(tcb.numValue(t)); break;
          case 3: s.push(tcb.varValue(t)); break;   // variable
          case 4:                                   // function
            List l = new ArrayList(t.getNumParameters());
            for(int a=0;a<t.getNumParameters();a++) {
              l.add(0, s.pop());
            }
            s.push(tcb.funcValue(t, l));
            break;
          case 5: s.push(tcb.undefinedValue(t)); break;
          case 6: s.push(tcb.noValue(t)); break;
          case 7: s.push(tcb.boolValue(t)); break;
          case 8: s.push(tcb.objValue(t)); break;
          case 9: s.push(tcb.numValue(t)); break;
          default: break;
        }
      } else if(tt.getTokenType()==2) {
        OperatorToken t = (OperatorToken) tt;
        String lhs;
        String rhs;
        switch(t.getOperatorType()) {
            case 1:
            case 2:
            case 3:
            case 4:
              // unary operation
              rhs = (String) s.pop();
              s.push(tcb.unaryOpValue(t,rhs));
              break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
              rhs = (String) s.pop();
              lhs = (String) s.pop();
              s.push(tcb.binaryOpValue(t, lhs, rhs));
              break;
            case 31: // :
              if(s.size()<3) {
                throw new ExEval("Malformed conditional expression (missing '?')");
              }
              String falseCond = (String) s.pop();
              String trueCond = (String) s.pop();
              String condition = (String) s.pop();
              s.push(tcb.trinaryOpValue(t, condition, trueCond, falseCond));
              break;
            default:
              break;
        }
      }
    }
    if(s.size()==0)
      throw new ExEval("Empty expression");
    else if(s.size()>1)
      throw new ExEval("Multiple values on stack, possible missing parentheses");
    return (String) s.pop();
  }

  protected boolean isBuiltInFunction(OperandToken t) throws ExEval, ExSyntax {
    String tokenName = t.getAsString();
    return builtInCb.funcExists(tokenName.substring(0,tokenName.length()-1));
  }

  static class BuiltInCallBack implements CallBack {
    public BuiltInCallBack() {}

    public boolean varExists(String name) { return false; }
    public OperandToken varValue(OperandToken t) throws ExSyntax {
      throw new ExSyntax("Variable '"+t.getAsString()+"' not known");
    }
    /* return true for built in functions */
    public boolean funcExists(String name) {
      return "toString".equals(name) || "toFixed".equals(name) || "toFloat".equals(name);
    }
    public OperandToken funcValue(OperandToken t, ArrayList args) throws ExEval, ExSyntax {
      String tokenName = t.getAsString();
      String funcName = tokenName.substring(0,tokenName.length()-1);
      if(args.size()!=1) {
        throw new ExSyntax("The function '"+funcName+"' requires a single argument");
      }
      OperandToken arg = (OperandToken)args.get(0);
      if("toString".equals(funcName)) {
        return new OperandToken(t.getColumn(),1,arg.getAsString());
      } else if("toFixed".equals(funcName)) {
        return new OperandToken(t.getColumn(),9,arg.getAsLong());
      } else if("toFloat".equals(funcName)) {
        return new OperandToken(t.getColumn(),2,arg.getAsDouble());
      }
      else {
        throw new ExSyntax("Unknown function '"+funcName+"'");
      }
    }
  }
}
