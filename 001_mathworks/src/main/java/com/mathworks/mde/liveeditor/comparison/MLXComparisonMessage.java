/*
 * Holds one comparison message between a left and a right document: a type and tag, line ids kept
 * as decimal strings, per-side offset and length arrays, offset-line arrays and Integer-keyed maps
 * of Integer arrays. Instances come only from the nested Builder, since the constructor is
 * private. The builder's setters copy each incoming array or map, but the message then shares the
 * builder's references. After construction, makeLineIndicesZeroBased lowers every line number by
 * one in place, and setLeftLineId and setRightLineId can overwrite the two single line ids.
 * isEmptyEditMessage and print only read the state.
 */
package com.mathworks.mde.liveeditor.comparison;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MLXComparisonMessage {
    
    private String type;
    private String tag;
    /**
     * Each line id must hold a decimal integer once set, because makeLineIndicesZeroBased parses
     * it with Integer.valueOf and a non-numeric value throws NumberFormatException there.
     */
    private String left_line_id;
    private String right_line_id;
    private String left_start_line_id;
    private String left_end_line_id;
    private String right_start_line_id;
    private String right_end_line_id;
    /**
     * Line numbers that makeLineIndicesZeroBased decrements element by element. A null element
     * would throw NullPointerException on unboxing.
     */
    private Integer[] left_offset_lines;
    private Integer[] right_offset_lines;
    /**
     * An edit message counts as empty only when all four of these arrays are null or zero-length.
     */
    private Integer[] left_offsets;
    private Integer[] left_lengths;
    private Integer[] right_offsets;
    private Integer[] right_lengths;
    /**
     * These maps are only stored, returned and printed here.
     */
    private Map<Integer, Integer[]> left_offset_start_info;
    private Map<Integer, Integer[]> right_offset_start_info;
    private Map<Integer, Integer[]> left_offset_length_info;
    private Map<Integer, Integer[]> right_offset_length_info;
    
    /**
     * Mirrors the message's fields. Every field except type and tag stays null unless its setter
     * is called, and print and makeLineIndicesZeroBased skip null fields.
     */
    public static class Builder {
        
        private String type;
        private String tag;
        private String left_line_id;
        private String right_line_id;
        private String left_start_line_id;
        private String left_end_line_id;
        private String right_start_line_id;
        private String right_end_line_id;
        private Integer[] left_offset_lines;
        private Integer[] right_offset_lines;
        private Integer[] left_offsets;
        private Integer[] left_lengths;
        private Integer[] right_offsets;
        private Integer[] right_lengths;
        private Map<Integer, Integer[]> left_offset_start_info;
        private Map<Integer, Integer[]> right_offset_start_info;
        private Map<Integer, Integer[]> left_offset_length_info;
        private Map<Integer, Integer[]> right_offset_length_info;
        
        /**
         * Type and tag are the only values a message must be given.
         */
        public Builder(@NotNull String messageType, String messageTag) {
            type = messageType;
            tag = messageTag;
        }
        
        public Builder left_line_id(String line_id) {
            left_line_id = line_id;
            return this;
        }
        
        public Builder right_line_id(String line_id) {
            right_line_id = line_id;
            return this;
        }
        
        public Builder left_start_line_id(String start_line_id) {
            left_start_line_id = start_line_id;
            return this;
        }
        
        public Builder left_end_line_id(String end_line_id) {
            left_end_line_id = end_line_id;
            return this;
        }
        
        public Builder right_start_line_id(String start_line_id) {
            right_start_line_id = start_line_id;
            return this;
        }
        
        public Builder right_end_line_id(String end_line_id) {
            right_end_line_id = end_line_id;
            return this;
        }
        
        /**
         * The List overloads build a new exact-size array with toArray, so later changes to the
         * list don't reach the message. A null list throws NullPointerException.
         */
        public Builder left_offsets(List<Integer> offsets) {
            left_offsets = offsets.toArray(new Integer[offsets.size()]);
            return this;
        }
        
        public Builder left_lengths(List<Integer> lengths) {
            left_lengths = lengths.toArray(new Integer[lengths.size()]);
            return this;
        }
        
        public Builder right_offsets(List<Integer> offsets) {
            right_offsets = offsets.toArray(new Integer[offsets.size()]);
            return this;
        }
        
        public Builder right_lengths(List<Integer> lengths) {
            right_lengths = lengths.toArray(new Integer[lengths.size()]);
            return this;
        }
        
        /**
         * Arrays.copyOf gives the builder its own array, so later writes by the caller into the
         * input array don't show up. The Integer elements themselves are shared, which is harmless
         * because Integer is immutable.
         */
        public Builder left_offsets(Integer[] offsets) {
            left_offsets = Arrays.copyOf(offsets, offsets.length);
            return this;
        }
        
        public Builder left_lengths(Integer[] lengths) {
            left_lengths = Arrays.copyOf(lengths, lengths.length);
            return this;
        }
        
        public Builder right_offsets(Integer[] offsets) {
            right_offsets = Arrays.copyOf(offsets, offsets.length);
            return this;
        }
        
        public Builder right_lengths(Integer[] lengths) {
            right_lengths = Arrays.copyOf(lengths, lengths.length);
            return this;
        }
        
        /**
         * The copy matters here because makeLineIndicesZeroBased writes into this array in place.
         * Without it, the caller's array would be decremented as well.
         */
        public Builder left_offset_lines(Integer[] offset_lines) {
            left_offset_lines = Arrays.copyOf(offset_lines, offset_lines.length);
            return this;
        }
        
        public Builder right_offset_lines(Integer[] offset_lines) {
            right_offset_lines = Arrays.copyOf(offset_lines, offset_lines.length);
            return this;
        }
        
        /**
         * The HashMap copy constructor is shallow: the key set is copied, but the Integer[] values
         * stay the same array objects as in the caller's map. A null map throws
         * NullPointerException.
         */
        public Builder left_offset_start_info(Map<Integer, Integer[]> offset_start_info) {
            left_offset_start_info = new HashMap<>(offset_start_info);
            return this;
        }
        
        public Builder right_offset_start_info(Map<Integer, Integer[]> offset_start_info) {
            right_offset_start_info = new HashMap<>(offset_start_info);
            return this;
        }
        
        public Builder left_offset_length_info(Map<Integer, Integer[]> offset_length_info) {
            left_offset_length_info = new HashMap<>(offset_length_info);
            return this;
        }
        
        public Builder right_offset_length_info(Map<Integer, Integer[]> offset_length_info) {
            right_offset_length_info = new HashMap<>(offset_length_info);
            return this;
        }
        
        @NotNull
        public MLXComparisonMessage createMLXComparisonMessage() {
            return new MLXComparisonMessage(this);
        }
    }
    
    /**
     * Copies references only, so the message and its builder share the same arrays and maps.
     */
    private MLXComparisonMessage(@NotNull Builder builder) {
        type = builder.type;
        tag = builder.tag;
        left_line_id = builder.left_line_id;
        right_line_id = builder.right_line_id;
        left_start_line_id = builder.left_start_line_id;
        left_end_line_id = builder.left_end_line_id;
        right_start_line_id = builder.right_start_line_id;
        right_end_line_id = builder.right_end_line_id;
        left_offsets = builder.left_offsets;
        left_lengths = builder.left_lengths;
        right_offsets = builder.right_offsets;
        right_lengths = builder.right_lengths;
        left_offset_lines = builder.left_offset_lines;
        right_offset_lines = builder.right_offset_lines;
        left_offset_start_info = builder.left_offset_start_info;
        right_offset_start_info = builder.right_offset_start_info;
        left_offset_length_info = builder.left_offset_length_info;
        right_offset_length_info = builder.right_offset_length_info;
    }
    
    /**
     * Parses each non-null line id, subtracts one and stores it back as a string: "12" becomes
     * "11", "1" becomes "0". Offsets, lengths and the maps are not touched. There is no lower
     * bound, so "0" becomes "-1", and each call shifts by one again, so calling it twice turns
     * "12" into "10".
     */
    public void makeLineIndicesZeroBased() {
        if (left_line_id != null) {
            left_line_id = String.valueOf(Integer.valueOf(left_line_id) - 1);
        }
        if (right_line_id != null) {
            right_line_id = String.valueOf(Integer.valueOf(right_line_id) - 1);
        }
    
        if (left_start_line_id != null) {
            left_start_line_id = String.valueOf(Integer.valueOf(left_start_line_id) - 1);
        }
        if (left_end_line_id != null) {
            left_end_line_id = String.valueOf(Integer.valueOf(left_end_line_id) - 1);
        }
        if (right_start_line_id != null) {
            right_start_line_id = String.valueOf(Integer.valueOf(right_start_line_id) - 1);
        }
        if (right_end_line_id != null) {
            right_end_line_id = String.valueOf(Integer.valueOf(right_end_line_id) - 1);
        }
        // Elements are unboxed, decremented and reboxed in the array itself, so any caller holding
        // this array through a getter or the builder sees the new values.
        if (left_offset_lines != null) {
            for (int i = 0; i < left_offset_lines.length; i++) {
                left_offset_lines[i] -= 1;
            }
        }
        if (right_offset_lines != null) {
            for (int i = 0; i < right_offset_lines.length; i++) {
                right_offset_lines[i] -= 1;
            }
        }
    }
    
    public String getType() {
        return type;
    }
    
    public String getTag() {
        return tag;
    }
    
    public String getLeftLineId() {
        return left_line_id;
    }
    
    public String getRightLineId() {
        return right_line_id;
    }
    
    public String getLeftStartLineId() {
        return left_start_line_id;
    }
    
    public String getRightStartLineId() {
        return right_start_line_id;
    }
    
    public String getLeftEndLineId() {
        return left_end_line_id;
    }
    
    public String getRightEndLineId() {
        return right_end_line_id;
    }
    
    /**
     * The getters return the internal arrays and maps, not copies, so a caller's writes change
     * this message.
     */
    public Integer[] getLeftOffsetLines() {
        return left_offset_lines;
    }
    
    public Integer[] getRightOffsetLines() {
        return right_offset_lines;
    }
    
    public Integer[] getLeftOffsets() {
        return left_offsets;
    }
    
    public Integer[] getLeftLengths() {
        return left_lengths;
    }
    
    public Integer[] getRightOffsets() {
        return right_offsets;
    }
    
    public Integer[] getRightLengths() {
        return right_lengths;
    }
    
    public Map<Integer, Integer[]> getLeft_offset_start_info() {
        return left_offset_start_info;
    }
    
    public Map<Integer, Integer[]> getRight_offset_start_info() {
        return right_offset_start_info;
    }
    
    public Map<Integer, Integer[]> getLeft_offset_length_info() {
        return left_offset_length_info;
    }
    
    public Map<Integer, Integer[]> getRight_offset_length_info() {
        return right_offset_length_info;
    }
    
    /**
     * Stores the string as given, with no parsing or zero-basing applied.
     */
    public void setLeftLineId(String l) {
        left_line_id = l;
    }
    
    public void setRightLineId(String r) {
        right_line_id = r;
    }
    
    /**
     * A null type gives false, because the check is "edit".equals(type). The offset-line arrays
     * and the maps play no part. Example: type "edit", left_offsets empty and the other three null
     * gives true; left_offsets of {3} gives false.
     */
    public boolean isEmptyEditMessage() {
        return "edit".equals(type) && (left_offsets == null || left_offsets.length == 0) && (left_lengths == null || left_lengths.length == 0) && (right_offsets == null || right_offsets.length == 0) && (right_lengths == null || right_lengths.length == 0);
    }
    
    /**
     * Writes to standard output only the fields that are non-null, with labels padded so the
     * values line up. The maps follow, in HashMap iteration order, which is not sorted by key.
     */
    public void print() {
        System.out.println("MLXComparisonMessage:");
        if (type != null) {
            System.out.println("type:                 " + type);
        }
        if (tag != null) {
            System.out.println("tag:                  " + tag);
        }
        if (left_line_id != null) {
            System.out.println("left_line_id:         " + left_line_id);
        }
        if (right_line_id != null) {
            System.out.println("right_line_id:        " + right_line_id);
        }
        if (left_start_line_id != null) {
            System.out.println("left_start_line_id:   " + left_start_line_id);
        }
        if (left_end_line_id != null) {
            System.out.println("left_end_line_id:     " + left_end_line_id);
        }
        if (right_start_line_id != null) {
            System.out.println("right_start_line_id:  " + right_start_line_id);
        }
        if (right_end_line_id != null) {
            System.out.println("right_end_line_id:    " + right_end_line_id);
        }
        if (left_offsets != null) {
            System.out.println("left_offsets:         " + Arrays.toString(left_offsets));
        }
        if (left_lengths != null) {
            System.out.println("left_lengths:         " + Arrays.toString(left_lengths));
        }
        if (right_offsets != null) {
            System.out.println("right_offsets:        " + Arrays.toString(right_offsets));
        }
        if (right_lengths != null) {
            System.out.println("right_lengths:        " + Arrays.toString(right_lengths));
        }
        if (left_offset_lines != null) {
            System.out.println("left_offset_lines: " + Arrays.toString(left_offset_lines));
        }
        if (right_offset_lines != null) {
            System.out.println("right_offset_lines: " + Arrays.toString(right_offset_lines));
        }
        if (left_offset_start_info != null) {
            System.out.println("Printing left offset start information");
            printMap(left_offset_start_info);
        }
        if (right_offset_start_info != null) {
            System.out.println("Printing right offset start information");
            printMap(right_offset_start_info);
        }
        if (left_offset_length_info != null) {
            System.out.println("Printing left offset length information");
            printMap(left_offset_length_info);
        }
        if (right_offset_length_info != null) {
            System.out.println("Printing right offset length information");
            printMap(right_offset_length_info);
        }
        System.out.println(""); //add space at the end
    }
    
    /**
     * Prints each entry as "key : [a, b]" using Arrays.toString on the value array.
     */
    private void printMap(Map<Integer, Integer[]> map) {
        for (Map.Entry<Integer, Integer[]> entry : map.entrySet()) {
            System.out.println(entry.getKey() + " : " + Arrays.toString(entry.getValue()));
        }
    }
}
