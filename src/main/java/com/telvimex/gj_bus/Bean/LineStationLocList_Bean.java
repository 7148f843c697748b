package com.telvimex.gj_bus.Bean;

/**
 * The stops of a line merged with the buses on it. It is a LineInfo_Bean2: stations holds the
 * stops, resultCode the result code and rowCount the stop count.
 */
public class LineStationLocList_Bean extends LineInfo_Bean2 {
}
