// Stand-in for the Brigadier library's BuiltInExceptions (own small implementation, not Mojang's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

// The errors the stand-in's reader, number arguments and dispatcher raise. Two-argument ones take (found, limit).
public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
    }
    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(String.format(format, limit, found)));
    }

    private static final Dynamic2CommandExceptionType LONG_LOW = dynamic2("Long must not be less than %s, found %s");
    private static final Dynamic2CommandExceptionType LONG_HIGH = dynamic2("Long must not be more than %s, found %s");
    private static final DynamicCommandExceptionType LITERAL = dynamic("Expected literal %s");
    private static final SimpleCommandExceptionType START_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType END_QUOTE = simple("Unclosed quoted string");
    private static final DynamicCommandExceptionType ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string");
    private static final DynamicCommandExceptionType INVALID_LONG = dynamic("Invalid long '%s'");
    private static final SimpleCommandExceptionType EXPECTED_LONG = simple("Expected long");
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    /**
     * This stub has only the long, literal, quote, escape and dispatcher errors; Brigadier's class
     * also has those for integers, floats, doubles, booleans and more.
     */
    public Dynamic2CommandExceptionType longTooLow() { return LONG_LOW; }
    public Dynamic2CommandExceptionType longTooHigh() { return LONG_HIGH; }
    public DynamicCommandExceptionType literalIncorrect() { return LITERAL; }
    public SimpleCommandExceptionType readerExpectedStartOfQuote() { return START_QUOTE; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return END_QUOTE; }
    public DynamicCommandExceptionType readerInvalidEscape() { return ESCAPE; }
    public DynamicCommandExceptionType readerInvalidLong() { return INVALID_LONG; }
    public SimpleCommandExceptionType readerExpectedLong() { return EXPECTED_LONG; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return SEPARATOR; }
}
