package com.draledex.lib.ui.monthlyForm.presentation.entities

// Marker interface for data sent by the user.
interface MonthlyFormData
