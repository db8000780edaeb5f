/*
 * Stand-in for libstlport_shared.so, the C++ runtime the speech engine was built against.
 * com.mivavan.lib.UtteranceEvaluation loads it before libETRIUtteranceEvaluation.so; the engine
 * stand-in (UtteranceEvaluation.c) needs nothing from it, so this library is empty.
 */
