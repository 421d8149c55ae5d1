/*
 * Holds one clicker answer with the clicker, student, receiver port and quiz position it came
 * from, as plain get/set properties. Equality and hashing rest on clicker ID, port info and
 * response time only, so two answers with different content from the same clicker, port and time
 * compare equal.
 */
package com.zalrivo.responseIO.domain;

import com.zalrivo.responseIO.type.ClickerType;
import com.zalrivo.responseIO.type.LevelType;

import java.io.Serializable;

public class Response implements Cloneable, Serializable {
	private String content;
	private LevelType confidence;
	private ClickerType clickerType;
	private String clickerID;
	private String studentID;
	private PortInfo portInfo;
	/**
	 * Negative means unset, but equals and hashCode still include this field, so two unset
	 * responses match on it.
	 */
	private long responseTime = -1;					// time in milliseconds, unknown as of yet

	private String testKey;
	private String questionNumber;

	private String cpsPadID;

	public String getCPSPadID() {
		return cpsPadID;
	}
	public void setCPSPadID(String id) {
		cpsPadID = id;
	}
	
	/**
	 * The question number is kept as text and parsed on each read: "7" gives 7, while an unset
	 * (null) or non-numeric value throws NumberFormatException.
	 */
	public int getQuestionNumber() { return Integer.parseInt(questionNumber); }
	public void setQuestionNumber(String questionNumber) { this.questionNumber = questionNumber;	}

	public String getTestKey() { return testKey; }
    public void setTestKey(String testKey) { this.testKey = testKey; }

    public String getStudentID() {
		return studentID;
	}
	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}

    public PortInfo getPortInfo() {
		return portInfo;
	}
	public void setPortInfo(PortInfo portInfoIn) {
		portInfo = portInfoIn;
	}

	public String getClickerID() {
		return clickerID;
	}
	public void setClickerID(String clickerID) {
		this.clickerID = clickerID;
	}

	public ClickerType getClickerType() {
		return clickerType;
	}
	public void setClickerType(ClickerType clickerTypeIn) {
		clickerType = clickerTypeIn;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public LevelType getConfidence() {
		return confidence;
	}
	public void setConfidence(LevelType confidenceIn) {
		confidence = confidenceIn;
	}

	/**
	 * The time as minutes, seconds and millis, hours counted in the minutes: 83500 gives
	 * "01:23.500", 3723000 gives "62:03.000", and the unset value -1 gives "".
	 */
	public String getResponseTime() {
		if (responseTime < 0) return "";
		return String.format("%02d:%02d.%03d", responseTime / 60000, responseTime / 1000 % 60, responseTime % 1000);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Response response = (Response) o;

        // Content, student, confidence, test key and question number play no part in equality.
        if (responseTime != response.responseTime) return false;

		// Two null clicker IDs count as equal, but one null and one set do not; port info is
		// compared the same way through PortInfo.equals.
		if (clickerID != null ? !clickerID.equals(response.clickerID) : response.clickerID != null) return false;
        if (portInfo != null ? !portInfo.equals(response.portInfo) : response.portInfo != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Only the fields that equals compares, so equal responses get equal hashes.
		int result = (clickerID != null ? clickerID.hashCode() : 0);
		result = 31 * result + (portInfo != null ? portInfo.hashCode() : 0);
		result = 31 * result + (int) (responseTime ^ (responseTime >>> 32));

        return result;
	}

	@Override
	public String toString() {
		// Only clicker ID, student ID, content and clicker type are printed, and null fields print
		// as "null", e.g. "ClickerId: 123 StudentID:  Response: 2 ClickerType: ...".
		StringBuffer retString = new StringBuffer("ClickerId: ");
		retString.append(clickerID);

		retString.append(" StudentID: ").append(studentID);
		retString.append(" Response: ").append(content);
		retString.append(" ClickerType: ").append(clickerType);
		
		return retString.toString();
	}
}
