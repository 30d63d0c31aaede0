/*
 * Produces and checks a license file made of four length-prefixed blocks: an RSA signature over
 * the ip field, the encoded RSA public key, the info text encrypted with DES, and the raw DES key.
 * A static initializer fills the shared key fields once per class load. main then either writes
 * those blocks from the parsed arguments, or reads them back, verifies the signature and prints
 * the decrypted info. checkLicese reads the same layout, checks each length against the bytes
 * left, and returns the decrypted info or null. Every length prefix is four big-endian bytes made
 * by int2byte and read by byte2int.
 */
package com.brisanix.mnq.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class CorbaMNQLicProducer {
	/**
	 * Set by parseArgs; selects the verify branch of main instead of the write branch.
	 */
	private static boolean verify = false;
	/**
	 * X.509 encoding of the public key; it is written into the file so a reader can check the
	 * signature.
	 */
	private static byte pubKey[] = null;
	/**
	 * PKCS#8 encoding of the private key, used only by sign.
	 */
	private static byte priKey[] = null;
	/**
	 * Raw DES key bytes, stored in the file right after the cipher text they decrypt.
	 */
	private static byte secretKey[] = null;
	/**
	 * The bytes of this string are signed when writing and must be identical when verifying.
	 */
	private static String ip = "";
	private static String mac = "";
	private static long expTime = 0L;
	/**
	 * Plain text that goes into the encrypted block; set from the command line by parseArgs.
	 */
	private static String info = "";
	
	static {
		try { 
    		Object[] keys = null;
    		
    			// If key generation fails, keys is null and the next line throws; the catch below
    			// then leaves all three key fields null.
    			keys = giveRSAKeyPairInByte();
    			// giveRSAKeyPairInByte puts the private key at index 0 and the public key at index
    			// 1.
    			pubKey = (byte[]) keys[1];
    			priKey = (byte[]) keys[0];
    			
    		// creatsecretKey returns null on failure instead of throwing.
    		secretKey = creatsecretKey();
    	} catch (Throwable e) {
    		e.printStackTrace();	
    	}
	}
	

	
	/**
	 * Writes a license file, or with the verify flag reads one back and prints its info.
	 * @param args
	 */
	public static void main(String[] args) {
		try{
			// Must run first, since both branches read verify, ip and info.
			parseArgs(args);
			
			File file= new File("");
			
			if(!verify){ // write file
				FileOutputStream out = new FileOutputStream(file);
				PrintStream p = new PrintStream(out);
				
				// The write order is signature, public key, encrypted info, DES key; both readers
				// depend on that order.
				byte[] encryptItem = sign(priKey,ip.getBytes());
				// For a 128-byte block the prefix is 0,0,0,128, with the last byte stored as -128.
				p.write(int2byte(encryptItem.length));
				p.write(encryptItem);
				
				p.write(int2byte(pubKey.length));
				p.write(pubKey);
			
				encryptItem = encryptByDES(secretKey,info.getBytes());
				p.write(int2byte(encryptItem.length));
				p.write(encryptItem);
				
				p.write(int2byte(secretKey.length));
				p.write(secretKey);
				
				p.close();
				out.close();
				System.out.println("License file is ready!");
				System.out.println("System exits");
			}
			else{// verify a file
				FileInputStream inn = new FileInputStream(file);
				
				byte[] tmp = new byte[4];			
				// Each block is read by filling the four-byte prefix and then an array of the
				// decoded size, following the write order.
				inn.read(tmp);
				byte[] sign = new byte[byte2int(tmp)];
				inn.read(sign);
				inn.read(tmp);
				byte[] pk = new byte[byte2int(tmp)];				
				inn.read(pk);
				inn.read(tmp);
				byte[] encryptedInfo = new byte[byte2int(tmp)];
				inn.read(encryptedInfo);
				inn.read(tmp);
				byte[] secret = new byte[byte2int(tmp)];
				inn.read(secret);
				
				
				inn.close();
		
				// A failed signature check only prints a message here; decryption and printing
				// still go ahead.
				if(!verify(pk,ip.getBytes(),sign)){
					System.out.println("license is invalid for ip address!");					
				}
				byte[] tmpInfo = decryptByDES(secret,encryptedInfo);
				// decryptByDES returns null on any failure, so an empty array is used and printing
				// can go on.
				if(tmpInfo == null){
					System.out.println("license is invalid for info!");
					tmpInfo = new byte[0];
				}
				String cInfo= new String(tmpInfo);
				System.out.println(cInfo);
				System.out.println("License file is totaly checked.");
			}
		}catch (Throwable e) {
			e.printStackTrace();					
		}
	}

	public static String checkLicese(){
		try{			
			File file= new File("");
			FileInputStream inn = new FileInputStream(file);
			// Taken once, before any read, so the first length can be checked against the whole
			// file.
			int available = inn.available();
			byte[] tmp = new byte[4];			
			inn.read(tmp);
			int len0 = byte2int(tmp);
			// The first block plus the next prefix must fit in what follows the first prefix. With
			// 300 bytes available and len0 = 128, 132 <= 296 passes.
			if((len0 + 4) >  (available - 4)){
				return null;
			}
			byte[] sign = new byte[len0];
			inn.read(sign);			
			inn.read(tmp);
			int len = byte2int(tmp);
			// Later checks use the bytes still unread, leaving room for the block and the next
			// four-byte prefix.
			if((len + 4) >  inn.available()){
				return null;
			}
			byte[] pk = new byte[len];				
			inn.read(pk);
			inn.read(tmp);
			len = byte2int(tmp);
			if((len + 4) >  inn.available()){
				return null;
			}
			byte[] encryptedInfo = new byte[len];
			inn.read(encryptedInfo);
			inn.read(tmp);
			len = byte2int(tmp);
			// The last block has no prefix after it, so only its own length is checked.
			if(len >  inn.available()){
				return null;
			}
			byte[] secret = new byte[len];
			inn.read(secret);
			
			
			inn.close();
	
			// Unlike main, a bad signature or undecryptable info returns null, so callers see a
			// single failure value.
			if(!verify(pk,ip.getBytes(),sign)){
				System.out.println("license is invalid for ip address!");	
				return null;
			}
			
			byte[] tmpInfo = decryptByDES(secret,encryptedInfo);			
			if(tmpInfo == null){
				System.out.println("license is invalid for info!");
				return null;
			}
			return new String(tmpInfo);		
		}catch (Throwable e) {
			// Any exception, such as a missing file, ends here and the method returns null.
			System.out.println("Wrong License File.");
			
		}
		return null;
	}
	
	/**
	 * Parses the command line: a verify flag, the info text itself, or a file whose content becomes the info.
	 * @param args
	 * @throws IllegalArgumentException
	 */
	private static void parseArgs(String[] args) throws IllegalArgumentException {
		try {
			// Options that take a value advance i past it. A missing inline info value throws
			// ArrayIndexOutOfBoundsException, which the outer catch handles, and parsing stops.
			// For the file option the inner catch handles it, and the loop then ends.
			for (int i = 0; i < args.length; i++)
				if (args[i].equals(""))
					verify = true;
				else if (args[i].equals("")) 
					info = args[++i];
				else if (args[i].equals("")) {
					try {
						FileInputStream fis = new FileInputStream(args[++i]);
						String finc="";
						// Reads chunks sized by available() until it reports zero, decoding each
						// chunk with the platform charset.
						while (fis.available()!=0) {
							byte[] w = new byte[fis.available()]; 
							int length = fis.read(w);
							if(length > 0)
								finc += "" + new String(w,0,length);
						}
						// info is replaced only after the whole file has been read, so an
						// exception keeps the earlier value.
						info = finc;
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
                } 
				else
					System.out.println("Unknown argument: " + args[i]);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	private static String findMac() throws Exception{
		
			String sMac = "";
			String separatePath = File.separator;
			// A backslash separator is taken to mean Windows, where process() output is used;
			// otherwise the ifconfig output is scanned.
			if(separatePath.equalsIgnoreCase("\\")){
		        StringTokenizer st = new StringTokenizer(process(), "\n"); 
		        // Skips the first collected value and returns the second; throws
		        // NoSuchElementException if fewer than two were collected.
		        st.nextToken();
		        sMac = st.nextToken();
			}
			else{
				sMac = getLinuxMac();
			}
	        return sMac;
		
	}
	
	private static String getLinuxMac() throws Exception{
		String sMac = "";
		Process process = Runtime.getRuntime().exec("/sbin/ifconfig");
		BufferedReader in = new BufferedReader(
				new InputStreamReader(process.getInputStream()));
		while (true) {
			String item = in.readLine();
			if (item == null) {
				break;
			}
			item = item.trim();
			if (item.indexOf("HWaddr") != -1) {
				// Keeps the text after "HWaddr", leading space included, from the first line that
				// has it; returns an empty string if no line does.
				sMac = item.substring((item.indexOf("HWaddr")) + 6);
				break;
			}
		}
		if (in != null) {
			in.close();
		}
		return sMac;	
	}
	/**
	 * Runs the command from decryptCommand. For each output line containing "Description" or
	 * "Physical", it appends the text between the first and second colon, one value per line.
	 */
	private static String process() throws Exception{      
        Process p = null;      
        StringBuffer sb = new StringBuffer("");     
        String command = decryptCommand("");
        p = Runtime.getRuntime().exec(command);
        BufferedReader in = null;    
        in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while (true) {      
            String s = in.readLine();
            if (s == null) {
            	break;
            }
            s = s.trim();
            if (s.indexOf("Description") != -1) {      
                StringTokenizer st = new StringTokenizer(s, ":");      
                st.nextToken();
                s = st.nextToken().trim();
                sb.append(s+"\n");      
            }
            else if (s.indexOf("Physical") != -1){      
                StringTokenizer st = new StringTokenizer(s, ":");      
                st.nextToken();
                s = st.nextToken().trim(); 
                sb.append(s+"\n");  
            }      
        }     
        if (in != null) {
        	in.close();
        }
        return sb.toString();      
    }

    /**
     * Decodes str as MIME Base64, decrypts it with Triple-DES in ECB mode with PKCS5 padding, and
     * reads the result as UTF-8. Any failure prints the exception and returns "INTERNAL ERROR".
     */
    private static String decryptCommand(String str){
    	String ret = "";
    	try{
    			
	    	String myKey = "";
	  
		    // Get the secret key
		    byte[] keyBytes = myKey.getBytes();
		    DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
		    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		    SecretKey key = keyFactory.generateSecret(keySpec);
		    
		    // decode with base64 to get bytes
		    Base64.Decoder base64Decoder = Base64.getMimeDecoder();
		    byte[] encrypedWithoutB64 = base64Decoder.decode(str);
		    
		    Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    byte[] plainTextBytes = cipher.doFinal(encrypedWithoutB64);
		    ret = new String(plainTextBytes,"UTF8");
    	}
    	catch(Exception ex){
    		System.out.println(ex);
    		ret = "INTERNAL ERROR";
		}
		return ret;
	    
    }
    
	/**
	 * Rebuilds the RSA private key from PKCS#8 bytes and signs the given bytes; prints a message
	 * and returns null on any failure.
	 */
	private static byte[] sign(byte[] priKey,  byte[] intentedIp) {
		try {
            
            //get private key
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(priKey);             
            PrivateKey privateKey = null;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(priPKCS8);            
            Signature signature = Signature.getInstance("");
            signature.initSign(privateKey);
            signature.update(intentedIp);
            
            return signature.sign();
		}catch (Throwable e) {
            System.out.println("sign() failed.");			
		}
		return null;
	}
		
	
	/**
	 * Rebuilds the public key from X.509 bytes and checks sign against the given bytes; any
	 * exception, such as malformed key bytes, gives false.
	 */
	private static boolean verify(byte[] pubKey,  byte[] intentedIp,  byte[] sign) {
		try {
            //get publickey
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("");
            X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(pubKey);
            signature.initVerify(keyFactory.generatePublic(pubX509));
            signature.update(intentedIp);
          
            return signature.verify(sign);
		}catch (Throwable e) {
				System.out.println("verify() failed.");
				return false;
		}
	
	}
	
	/**
	 * Returns the encoded private and public keys, or null when creatmyKey could not make a pair.
	 */
	private static Object[] giveRSAKeyPairInByte(){
		
		KeyPair keyPair= creatmyKey();
		if(keyPair == null) return null;
		Object[] result = new Object[2];;
		
		byte[] priKey,pubKey;
		if(keyPair != null){
			priKey = keyPair.getPrivate().getEncoded();
			pubKey = keyPair.getPublic().getEncoded();
			result[0] = priKey;
			result[1] = pubKey;
		}
		else return null;
		
		return result;		
	}
		
	private static KeyPair creatmyKey(){
		try{
			KeyPairGenerator key = KeyPairGenerator.getInstance("RSA");
				
			SecureRandom random = SecureRandom.getInstance("","");
			// The key pair uses a 1024-bit modulus.
			key.initialize(1024, random);
			KeyPair keyPair = key.generateKeyPair();
			return keyPair;
		}catch(Exception e){
		 		return null;
		 	}
	}
	
	private static byte[] creatsecretKey(){
			
		try{
			SecureRandom random = SecureRandom.getInstance("","");
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(random);
			SecretKey key = kg.generateKey(); 
			// The encoded key is the byte form that DESKeySpec reads back in encryptByDES and
			// decryptByDES.
			return key.getEncoded();
		}catch(Exception e){
			return null;
		}
	}
	
	
	/**
	 * The first argument is the raw DES key, as main passes secretKey; null comes back on any
	 * failure.
	 */
	private static byte[] encryptByDES(byte[] pubKey, byte bytesOfStr[])
	{ 
		try { 
			 
	              
			SecureRandom sr = new SecureRandom(); 
			            
	            DESKeySpec dks = new DESKeySpec(pubKey); 
	           
	            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
	            
	            SecretKey key = keyFactory.generateSecret(dks); 
	           
	            // decryptByDES uses the same transformation string, so mode and padding match on
	            // both sides.
	            Cipher cipher = Cipher.getInstance("DES"); 
	            
	            cipher.init(Cipher.ENCRYPT_MODE, key, sr); 
	           
	         return cipher.doFinal(bytesOfStr);
	            
	        } catch (Throwable e) { 
	        	System.out.println("encryptByDES() failed.");		
	            return null; 
	    } 
	} 
	
	
	private static byte[] decryptByDES(byte pubKey[],byte[] src) {    
	      
			try { 
				SecureRandom sr = new SecureRandom(); 
			            
	            DESKeySpec dks = new DESKeySpec(pubKey); 
	           
	            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
	            
	            SecretKey key = keyFactory.generateSecret(dks); 
	           
	            Cipher cipher = Cipher.getInstance("DES"); 
	            
	            cipher.init(Cipher.DECRYPT_MODE, key, sr); 
	       
	        // A wrong key or damaged data usually makes doFinal throw; the catch turns that into
	        // null.
	        return cipher.doFinal(src); 
	            
			} catch (Throwable e) { 
				System.out.println("decryptByDES() failed.");		
		        return null; 
		}		
	
	}
	/**
	 * Splits the value into four base-256 digits, most significant first, after making a negative
	 * value positive. For 300: a=0, b=0, c=1, d=44. A digit above 127 is stored as a negative
	 * byte, and the later subtraction still leaves the correct remainder.
	 */
	private static byte[] int2byte(int i){  
		byte putin[] = new byte[4];
		if(i < 0){
			i = -i;
		}
		
		byte a = (byte)(i / (256 * 256 * 256)); 
		i = i - a * (256 * 256 * 256);
		byte b = (byte)(i / (256 * 256));
		i = i - b * (256 * 256);
		byte c = (byte)(i / 256);
		byte d = (byte)(i - c * 256); 
	    putin[0] = a;
	    putin[1] = b;
	    putin[2] = c;
	    putin[3] = d;
		return putin;
	} 
	
	private static int byte2int(byte[] putin){  
		int result = 0;		
		
		// Reverses int2byte for non-negative values; bytes 0,0,1,44 give 256 + 44 = 300.
		return byte2ubyte(putin[0]) * (256 * 256 * 256) + byte2ubyte(putin[1]) * (256 * 256) + byte2ubyte(putin[2]) * (256) + byte2ubyte(putin[3]);
	} 
	
	/**
	 * Maps a signed byte to 0..255, so -56 becomes 200.
	 */
	private static int byte2ubyte(byte putin){
		int result = 0;
		if(putin<0){
			result = 256 + putin;
		}
		else{
			result = putin;
		}
		return result;
	}
}
